/*
 * Writes per-exercise sensor readings and a list of exercise times to a new .xls workbook in a
 * Pikkulab folder under the public Documents directory, using the jxl library. generate builds the
 * file name, creates two sheets, has cabecera fill their headers, then writes one row per list
 * item. cabecera needs both sheet fields set first, so it only works when called from generate.
 * The includeState flag must be set before generate, and it adds a Status column to both the
 * header and the data rows.
 */
package com.zalradex.pikkulab.xls;

import android.os.Environment;
import android.text.format.DateFormat;

import com.zalradex.pikkulab.ia.Exercise1Summary;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class ExcelExportExercise1 {

    /**
     * Both sheets are assigned only inside generate; before that they are null.
     */
    WritableSheet sheet;
    WritableSheet sheetSummary;
    private List<Exercise1Summary> exercises1 = new ArrayList<>();
    private List<Long> timesExercises = new ArrayList<>();
    private boolean includeState = true;

    /**
     * The lists are stored as passed, and generate calls size() on each, so neither may be null.
     */
    public ExcelExportExercise1(List<Exercise1Summary> exercises1, List<Long> timesExercises) {
        this.exercises1 = exercises1;
        this.timesExercises = timesExercises;
    }

    public boolean isIncludeState() {
        return includeState;
    }

    public void setIncludeState(boolean includeState) {
        this.includeState = includeState;
    }

    /**
     * Error -> no se pudo exportar el fichero
     * NombreFichero-> Exportación correcta, devuelve el nombre del fichero.
     */
    public String generate(String name) {
        // Stays "Error" unless every cell write and the first close succeed.
        String r = "Error";
        WritableWorkbook workbook = null;
        String nameFile;
        // Holds only the time of day, e.g. 14:05:09 gives "140509", so name "run" yields
        // "pikkulab_run_140509.xls".
        String dateHour = "" + DateFormat.format("HHmmss", new Date());
        try {
            try {
                // Create a workbook using createWorkbook method, we are passing file name too.
                nameFile = "pikkulab_" + name + "_" + dateHour + ".xls";
                workbook = Workbook.createWorkbook(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/Pikkulab/" + nameFile));
                // Create the sheet using index 0, you can change it if you want.
                sheet = workbook.createSheet("Datos", 0);
                sheetSummary = workbook.createSheet("Tiempos", 1);
                // we are creating the columns by creating objects and passing cell address and values to write in those cells.
                // we are doing it using for loop for exercise
                cabecera();
                // Data rows start at row 3 because cabecera uses row 0 for the date and row 2 for
                // column titles, so item 0 lands in row 3.
                for (int i = 0; i < exercises1.size(); i++) {
                    sheet.addCell(new Label(0, i + 3, String.valueOf(exercises1.get(i).getnExercise())));
                    sheet.addCell(new Label(1, i + 3, String.valueOf(exercises1.get(i).getAccX())));
                    sheet.addCell(new Label(2, i + 3, String.valueOf(exercises1.get(i).getAccY())));
                    sheet.addCell(new Label(3, i + 3, String.valueOf(exercises1.get(i).getAccZ())));
                    sheet.addCell(new Label(4, i + 3, String.valueOf(exercises1.get(i).getXy())));
                    sheet.addCell(new Label(5, i + 3, String.valueOf(exercises1.get(i).getZy())));
                    // Must match the header check in cabecera, or the Status column would lack a
                    // title or a value.
                    if (includeState)
                        sheet.addCell(new Label(6, i + 3, String.valueOf(exercises1.get(i).getStatusExercise())));
                }
                // Column 0 is a 1-based exercise number, so the third time (i = 2) goes in row 5,
                // labelled "3".
                for (int i = 0; i < timesExercises.size(); i++) {
                    sheetSummary.addCell(new Label(0, i + 3, String.valueOf(i + 1)));
                    sheetSummary.addCell(new Label(1, i + 3, timesExercises.get(i).toString()));
                }
                workbook.write();
                workbook.close();
                // Cleared after a successful close so the finally block does not close the
                // workbook a second time.
                workbook = null;
                r = nameFile;
            } catch (WriteException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // A failed export still releases its file.
            if (workbook != null) try { workbook.close(); } catch (Exception e) { }
        }
        // On success this is the bare file name, not the full path.
        return r;
    }

    /**
     * Any WriteException here is caught and ignored, so generate still writes the data rows.
     */
    void cabecera() {
        try {
            // label(column and row, content)
            sheet.addCell(new Label(0, 0, "Date"));
            // Cell B1 gets the full date and time, while the file name holds only the time.
            String hour = "" + DateFormat.format("HH:mm:ss dd-MM-yyyy", new Date());
            sheet.addCell(new Label(1, 0, hour));
            sheet.addCell(new Label(0, 2, "N Exercise"));
            sheet.addCell(new Label(1, 2, "Acx"));
            sheet.addCell(new Label(2, 2, "Acy"));
            sheet.addCell(new Label(3, 2, "Acz"));
            sheet.addCell(new Label(4, 2, "AngXY"));
            sheet.addCell(new Label(5, 2, "AngZY"));
            if (includeState)
                sheet.addCell(new Label(6, 2, "Status"));
            //summary
            sheetSummary.addCell(new Label(0, 0, "Total Exercises"));
            // This counts the recorded times, not the rows of exercises1.
            sheetSummary.addCell(new Label(1, 0, "" + timesExercises.size()));
            sheetSummary.addCell(new Label(0, 2, "N Exercise"));
            sheetSummary.addCell(new Label(1, 2, "Time ms"));
        } catch (WriteException e) {
        }
    }
}
