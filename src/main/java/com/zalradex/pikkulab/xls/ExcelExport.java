/*
 * Writes sensor samples from an array of devices into a one-sheet Excel workbook, using the jxl
 * library, in a Pikkulab folder under the public Documents directory. A caller builds the exporter
 * around the device array, may hand it a list of marks and a list of angles, and then calls
 * generate or generateWithAngles. Either method creates the workbook and uses its header helper to
 * write the date and column names. It then places every device's samples in rows keyed by sample
 * number, adds marks (and angles), writes the file and empties the sample lists. The sheet field
 * passes the open sheet from each generate method to its header helper.
 */
package com.zalradex.pikkulab.xls;

import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.zalradex.pikkulab.ble.BlueRemDevice;
import com.zalradex.pikkulab.sns.Mark;
import com.zalradex.pikkulab.sns.Sample;
import com.zalradex.pikkulab.sns.SampleAngle;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class ExcelExport {

    /**
     * Set by each generate method before it calls its header helper, which writes into it; it
     * points at the most recently created sheet.
     */
    WritableSheet sheet;
    /**
     * Slot 0 is never exported, because every layout loop starts at index 1; null slots keep their
     * columns but leave them empty.
     */
    BlueRemDevice[] remDevices;
    /**
     * Only read by the debug log at the start of each export.
     */
    long timeMsLow = 0;
    long timeMsHigh = 0;
    int maxNumSamples = 0;

    private List<Mark> labelList;
    private List<SampleAngle> anglesList;

    /**
     * Keeps the caller's array itself, so devices set into it later are also exported.
     */
    public ExcelExport(BlueRemDevice[] ss) {
        remDevices = ss;
    }

    /**
     * Marks are written by both generate methods but are never cleared by them, so the same marks
     * appear again in the next export unless the caller replaces the list.
     */
    public void setLabelList(List<Mark> list) { labelList = list; }

    /**
     * Read only by generateWithAngles, which empties this list after a successful write.
     */
    public void setAnglesList(List<SampleAngle> list) { anglesList = list; }

    /**
     * Returns the bare file name on success, or the literal "Error" if jxl or file I/O throws; the
     * caller cannot tell a real file named "Error" apart from a failure.
     */
    public String generate(String athlete) {
        // Only hours, minutes and seconds go into the name, so the athlete text plus this stamp
        // form the whole file name.
        String hora = "" + DateFormat.format("HHmmss", new java.util.Date());
        String file = new String();
        WritableWorkbook workbook = null;

        try {
            Log.d("ExcelExport", "Minimum Time:" + timeMsLow);
            file = "pikkulab_" + athlete + "_" + hora + ".xls";
            String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/Pikkulab/" + file;
            File f = new File(filePath);

            workbook = Workbook.createWorkbook(f);
            sheet = workbook.createSheet("Datos", 0);
            cabecera();

            boolean salir = false;
            // One read cursor per device slot, all starting at 0; slot 0 is allocated but never
            // used.
            int posS[] = new int[remDevices.length];
            for (int ii = 1; ii < remDevices.length; ii++) {
                posS[ii] = 0;
                // Device ii owns the nine columns from (ii-1)*9+1 onward: device 1 gets 1 to 9 and
                // device 2 gets 10 to 18. Row 1 holds its title, and the frequency next to it when
                // the slot is filled.
                sheet.addCell(new Label((ii - 1) * 9 + 1, 1, "Device " + ii));
                if (remDevices[ii] != null) {
                    sheet.addCell(new Label((ii - 1) * 9 + 2, 1, "Frec:" + remDevices[ii].getSensorDevice().snsCfg.getFrec() + " Hz"));
                }
            }
            // Interleave samples of all devices until every list is exhausted; rows follow the sample number
            while (!salir) {
                salir = true;
                for (int ii = 1; ii < remDevices.length; ii++) {
                    if (remDevices[ii] != null) {
                        // Each pass of the while loop takes at most one sample per device. The
                        // loop ends only after a full pass finds no device with samples left, so
                        // devices with lists of different lengths are all drained.
                        if (posS[ii] < remDevices[ii].getSensorDevice().samplesList.size()) {
                            salir = false;
                            Sample s = remDevices[ii].getSensorDevice().samplesList.get(posS[ii]);
                            posS[ii]++;
                            // Rows 0 to 2 hold the header, so sample number n lands on row n+3,
                            // for example sample 0 on row 3. Every device writes the same number
                            // in column 0 for its row.
                            sheet.addCell(new jxl.write.Number(0, s.nsample + 3, s.nsample));
                            // The nine values come from getValor with its two indexes running 0 to
                            // 2, in the same order as the Ac, Gy and Mg headings.
                            sheet.addCell(new jxl.write.Number((ii - 1) * 9 + 1, s.nsample + 3, s.getValor(0, 0)));
                            sheet.addCell(new jxl.write.Number((ii - 1) * 9 + 2, s.nsample + 3, s.getValor(0, 1)));
                            sheet.addCell(new jxl.write.Number((ii - 1) * 9 + 3, s.nsample + 3, s.getValor(0, 2)));
                            sheet.addCell(new jxl.write.Number((ii - 1) * 9 + 4, s.nsample + 3, s.getValor(1, 0)));
                            sheet.addCell(new jxl.write.Number((ii - 1) * 9 + 5, s.nsample + 3, s.getValor(1, 1)));
                            sheet.addCell(new jxl.write.Number((ii - 1) * 9 + 6, s.nsample + 3, s.getValor(1, 2)));
                            sheet.addCell(new jxl.write.Number((ii - 1) * 9 + 7, s.nsample + 3, s.getValor(2, 0)));
                            sheet.addCell(new jxl.write.Number((ii - 1) * 9 + 8, s.nsample + 3, s.getValor(2, 1)));
                            sheet.addCell(new jxl.write.Number((ii - 1) * 9 + 9, s.nsample + 3, s.getValor(2, 2)));
                        }
                    }
                }

            }

            if(labelList!=null){
                for(Mark m : labelList){
                    // The mark column sits right after the last device's ninth column: with a
                    // three-slot array (devices 1 and 2), (3-2)*9+10 gives column 19. Each mark
                    // goes on the row of its sample number.
                    sheet.addCell(new Label((remDevices.length-1-1)*9+10, m.getNsample()+3, (m.getMark())+""));
                }
            }

            // Setting workbook to null after close stops the finally block from closing it a
            // second time.
            workbook.write();
            workbook.close();
            workbook = null;

            //Vaciamos las muestras
            for (int k=0; k<remDevices.length; k++){
                if (remDevices[k] != null)
                    remDevices[k].getSensorDevice().samplesList.clear();
            }
        } catch (RowsExceededException e) {
            e.printStackTrace();
            return "Error";
        } catch (WriteException e) {
            e.printStackTrace();
            return "Error";
        } catch (IOException e) {
            e.printStackTrace();
            return "Error";
        } finally {
            // A failed export still releases its file.
            if (workbook != null) try { workbook.close(); } catch (Exception e) { }
        }

        // Only the name is returned; callers that need the location must rebuild the Pikkulab path
        // themselves.
        return file;
    }

    /**
     * Uses the same device layout as generate, but puts eight angle columns right after the
     * devices and moves the mark column past them.
     */
    public String generateWithAngles(String athlete) {
        String hora = "" + DateFormat.format("HHmmss", new java.util.Date());
        String file = new String();
        WritableWorkbook workbook = null;

        try {
            Log.d("ExcelExport", "Minimum Time:" + timeMsLow);
            file = "pikkulab_" + athlete + "_" + hora + ".xls";
            String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/Pikkulab/" + file;
            File f = new File(filePath);

            workbook = Workbook.createWorkbook(f);
            sheet = workbook.createSheet("Datos", 0);
            cabeceraWithAngles();

            boolean salir = false;
            int posS[] = new int[remDevices.length];
            for (int ii = 1; ii < remDevices.length; ii++) {
                posS[ii] = 0;
                sheet.addCell(new Label((ii - 1) * 9 + 1, 1, "Device " + ii));
                if (remDevices[ii] != null) {
                    sheet.addCell(new Label((ii - 1) * 9 + 2, 1, "Frec:" + remDevices[ii].getSensorDevice().snsCfg.getFrec() + " Hz"));
                }
            }
            // Interleave samples of all devices until every list is exhausted; rows follow the sample number
            while (!salir) {
                salir = true;
                for (int ii = 1; ii < remDevices.length; ii++) {
                    if (remDevices[ii] != null) {
                        if (posS[ii] < remDevices[ii].getSensorDevice().samplesList.size()) {
                            salir = false;
                            Sample s = remDevices[ii].getSensorDevice().samplesList.get(posS[ii]);
                            posS[ii]++;
                            sheet.addCell(new jxl.write.Number(0, s.nsample + 3, s.nsample));
                            sheet.addCell(new jxl.write.Number((ii - 1) * 9 + 1, s.nsample + 3, s.getValor(0, 0)));
                            sheet.addCell(new jxl.write.Number((ii - 1) * 9 + 2, s.nsample + 3, s.getValor(0, 1)));
                            sheet.addCell(new jxl.write.Number((ii - 1) * 9 + 3, s.nsample + 3, s.getValor(0, 2)));
                            sheet.addCell(new jxl.write.Number((ii - 1) * 9 + 4, s.nsample + 3, s.getValor(1, 0)));
                            sheet.addCell(new jxl.write.Number((ii - 1) * 9 + 5, s.nsample + 3, s.getValor(1, 1)));
                            sheet.addCell(new jxl.write.Number((ii - 1) * 9 + 6, s.nsample + 3, s.getValor(1, 2)));
                            sheet.addCell(new jxl.write.Number((ii - 1) * 9 + 7, s.nsample + 3, s.getValor(2, 0)));
                            sheet.addCell(new jxl.write.Number((ii - 1) * 9 + 8, s.nsample + 3, s.getValor(2, 1)));
                            sheet.addCell(new jxl.write.Number((ii - 1) * 9 + 9, s.nsample + 3, s.getValor(2, 2)));
                        }
                    }
                }

            }

            if(labelList!=null){
                for(Mark m : labelList){
                    // Eight columns further right than in generate: with a three-slot array, the
                    // angles take columns 19 to 26 and the mark goes to 27.
                    sheet.addCell(new Label((remDevices.length-1-1)*9+18, m.getNsample()+3, (m.getMark())+""));
                }
            }

            if(anglesList!=null){
                for(SampleAngle m : anglesList){
                    // Angle indexes 0 to 7 follow the left-side then right-side order of the
                    // headings written by cabeceraWithAngles.
                    for (int k=0; k<8; k++)
                    // 888 marks an angle that could not be computed
                    if(m.getAngle(k)==888) {
                        sheet.addCell(new Label((remDevices.length - 1 - 1) * 9 + 10 + k, m.nsample + 3, "N/A"));
                    } else {
                        // Angles are stored as text with one decimal place, formatted in the
                        // device's default locale, not as numeric cells.
                        sheet.addCell(new Label((remDevices.length-1-1)*9+10+k, m.nsample+3, String.format("%.1f",m.getAngle(k))));
                    }
                }
            }

            workbook.write();
            workbook.close();
            workbook = null;

            //Vaciamos las muestras
            for (int k=0; k<remDevices.length; k++){
                if (remDevices[k] != null)
                    remDevices[k].getSensorDevice().samplesList.clear();
            }
            // Like the samples, the angle list is emptied only once the workbook is written.
            if (anglesList != null)
                anglesList.clear();
        } catch (RowsExceededException e) {
            e.printStackTrace();
            return "Error";
        } catch (WriteException e) {
            e.printStackTrace();
            return "Error";
        } catch (IOException e) {
            e.printStackTrace();
            return "Error";
        } finally {
            // A failed export still releases its file.
            if (workbook != null) try { workbook.close(); } catch (Exception e) { }
        }

        return file;
    }

    /**
     * Lays out the header of generate: the export date and time in row 0 at columns 6 and 7, and
     * the column names in row 2. If a write throws, it stops quietly and generate carries on with
     * whatever headings were written.
     */
    void cabecera() {
        try {
            sheet.addCell(new Label(6, 0, "Fecha"));
            sheet.addCell(new Label(7, 0, DateFormat.format("HH:mm:ss dd-MM-yyyy", new java.util.Date()) + ""));
            sheet.addCell(new Label( 0, 2, "Sample"));
            for (int i = 1; i < remDevices.length; i++) {
                sheet.addCell(new Label((i-1) * 9 + 1, 2, "Acx" + i));
                sheet.addCell(new Label((i-1) * 9 + 2, 2, "Acy" + i));
                sheet.addCell(new Label((i-1) * 9 + 3, 2, "Acz" + i));
                sheet.addCell(new Label((i-1) * 9 + 4, 2, "Gyx" + i));
                sheet.addCell(new Label((i-1) * 9 + 5, 2, "Gyy" + i));
                sheet.addCell(new Label((i-1) * 9 + 6, 2, "Gyz" + i));
                sheet.addCell(new Label((i-1) * 9 + 7, 2, "Mgx" + i));
                sheet.addCell(new Label((i-1) * 9 + 8, 2, "Mgy" + i));
                sheet.addCell(new Label((i-1) * 9 + 9, 2, "Mgz" + i));
            }
            // Same column formula as the marks written in generate, so the heading stays above its
            // values.
            sheet.addCell(new Label((remDevices.length-1-1)*9+10, 2, "Mark"));
        } catch (WriteException e) {
        }
    }

    /**
     * Header for generateWithAngles. It adds an ANGLES title and a note in row 1, and writes the
     * eight joint names in row 2 between the device columns and the shifted Mark column.
     */
    void cabeceraWithAngles() {
        try {
            sheet.addCell(new Label(6, 0, "Fecha"));
            sheet.addCell(new Label(7, 0, DateFormat.format("HH:mm:ss dd-MM-yyyy", new java.util.Date()) + ""));
            sheet.addCell(new Label( 0, 2, "Sample"));
            for (int i = 1; i < remDevices.length; i++) {
                sheet.addCell(new Label((i-1) * 9 + 1, 2, "Acx" + i));
                sheet.addCell(new Label((i-1) * 9 + 2, 2, "Acy" + i));
                sheet.addCell(new Label((i-1) * 9 + 3, 2, "Acz" + i));
                sheet.addCell(new Label((i-1) * 9 + 4, 2, "Gyx" + i));
                sheet.addCell(new Label((i-1) * 9 + 5, 2, "Gyy" + i));
                sheet.addCell(new Label((i-1) * 9 + 6, 2, "Gyz" + i));
                sheet.addCell(new Label((i-1) * 9 + 7, 2, "Mgx" + i));
                sheet.addCell(new Label((i-1) * 9 + 8, 2, "Mgy" + i));
                sheet.addCell(new Label((i-1) * 9 + 9, 2, "Mgz" + i));
            }
            sheet.addCell(new Label((remDevices.length-1-1)*9+18, 2, "Mark"));
            // Row 1 also holds the device titles, but this cell lies past the last device's
            // columns, so nothing overwrites it.
            sheet.addCell(new Label((remDevices.length-1-1)*9+10, 1, "ANGLES"));
            sheet.addCell(new Label((remDevices.length-1-1)*9+10, 2, "KneeL"));
            sheet.addCell(new Label((remDevices.length-1-1)*9+11, 2, "HipL"));
            sheet.addCell(new Label((remDevices.length-1-1)*9+12, 2, "ElbowL"));
            sheet.addCell(new Label((remDevices.length-1-1)*9+13, 2, "ShoulderL"));
            // The note takes row 1 above the fourth angle column, explaining the N/A text written
            // for angles that could not be computed.
            sheet.addCell(new Label((remDevices.length-1-1)*9+13, 1, "N/A: Not Available"));
            sheet.addCell(new Label((remDevices.length-1-1)*9+14, 2, "KneeR"));
            sheet.addCell(new Label((remDevices.length-1-1)*9+15, 2, "HipR"));
            sheet.addCell(new Label((remDevices.length-1-1)*9+16, 2, "ElbowR"));
            sheet.addCell(new Label((remDevices.length-1-1)*9+17, 2, "ShoulderR"));
        } catch (WriteException e) {
        }
    }

}
