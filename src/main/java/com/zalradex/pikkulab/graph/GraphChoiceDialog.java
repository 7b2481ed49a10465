/*
 * Shows a dialog where the user picks an entry from one string array for each of three graph slots
 * and, optionally, a sampling frequency, then reports the choice to the hosting activity through
 * GraphChoiceDialogListener. The caller configures the dialog with setGraphs, hideChoice and
 * showFrequency. onCreateView builds the spinners and reapplies whatever was stored in fields. The
 * OK button saves the frequency to default SharedPreferences under KEY_FREQUENCY and passes the
 * three spinner positions to onDialogOk; Cancel calls onDialogCancel. Both buttons dismiss the
 * dialog.
 */
package com.zalradex.pikkulab.graph;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zalradex.pikkulab.R;

public class GraphChoiceDialog extends DialogFragment {

    private ImageView btnOk;
    private ImageView btnCancel;

    private LinearLayout llFrequency;
    private LinearLayout llGraph1;
    private LinearLayout llGraph2;
    private LinearLayout llGraph3;

    private Spinner spFrequency;
    private Spinner spGraph1;
    private Spinner spGraph2;
    private Spinner spGraph3;

    /**
     * Spinner positions per slot, stored so that values set before the view exists are applied
     * when onCreateView runs.
     */
    private int graph1;
    private int graph2;
    private int graph3;

    /**
     * Indexed by graph number 1 to 3; onCreateView reads only indices 1, 2 and 3.
     */
    private boolean[] hide = new boolean[]{false, false, false, false};
    private boolean showFrequency;

    GraphChoiceDialogListener mListener;

    public static final String KEY_FREQUENCY = "frequency_key";

    public interface GraphChoiceDialogListener {
        void onDialogOk(int graph1, int graph2, int graph3);
        void onDialogCancel();
    }

    public static GraphChoiceDialog newInstance() {
        return new GraphChoiceDialog();
    }

    @Override
    public void onResume() {
        // Width is the screen width less 60 pixels and height is half the screen, so a 1080x1920
        // display gives a 1020x960 dialog.
        super.onResume();
        // Set the width and height for the dialog
        getDialog().getWindow().setLayout(getResources().getDisplayMetrics().widthPixels - 60,
                getResources().getDisplayMetrics().heightPixels / 2);
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement GraphChoiceDialogListener, because both buttons call
        // mListener without a null check.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the GraphChoiceDialogListener so we can send events to the host
            mListener = (GraphChoiceDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NewNameDialogListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_graph_choice, container);

        String[] items = getResources().getStringArray(R.array.graph_choices);
        // One adapter serves all three spinners, so every reported position indexes the same
        // graph_choices array.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.form_spinner_item_small, items);

        spFrequency = (Spinner) v.findViewById(R.id.sp_frecuency);

        spGraph1 = (Spinner) v.findViewById(R.id.spGraph1);
        spGraph1.setAdapter(adapter);
        spGraph1.setSelection(graph1);

        spGraph2 = (Spinner) v.findViewById(R.id.spGraph2);
        spGraph2.setAdapter(adapter);
        spGraph2.setSelection(graph2);

        spGraph3 = (Spinner) v.findViewById(R.id.spGraph3);
        spGraph3.setAdapter(adapter);
        spGraph3.setSelection(graph3);

        llGraph1 = (LinearLayout) v.findViewById(R.id.llGraph1);
        // Applied here as well as in hideChoice, because hideChoice may run before the layouts are
        // inflated.
        if (hide[1])
            llGraph1.setVisibility(View.GONE);

        llGraph2 = (LinearLayout) v.findViewById(R.id.llGraph2);
        if (hide[2])
            llGraph2.setVisibility(View.GONE);

        llGraph3 = (LinearLayout) v.findViewById(R.id.llGraph3);
        if (hide[3])
            llGraph3.setVisibility(View.GONE);

        llFrequency = (LinearLayout) v.findViewById(R.id.ll_frequency);
        // showFrequency() only sets the flag, so it has to be called before the view is created
        // for this row to appear.
        if (showFrequency) {
            String[] items2 = getResources().getStringArray(R.array.frequency_choices_video_activity);
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getContext(), R.layout.form_spinner_item_small, items2);

            spFrequency.setAdapter(adapter2);

            // A stored value other than 20, 25 or 50 matches no case and leaves the spinner on its
            // first row, so pressing OK then saves 20.
            final int frequencyValue = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(KEY_FREQUENCY, 20);
            switch (frequencyValue) {
                case 20:
                    spFrequency.setSelection(0);
                    break;
                case 25:
                    spFrequency.setSelection(1);
                    break;
                case 50:
                    spFrequency.setSelection(2);
                    break;
            }
            llFrequency.setVisibility(View.VISIBLE);
        }

        btnOk = (ImageView) v.findViewById(R.id.imgBtnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save frequency value
                int finalValue = 20;
                // This is the inverse of the mapping above: rows 0, 1 and 2 give 20, 25 and 50. It
                // is saved only when the frequency row was shown, so the stored value is kept
                // otherwise.
                switch (spFrequency.getSelectedItemPosition()) {
                    case 0:
                        finalValue = 20;
                        break;
                    case 1:
                        finalValue = 25;
                        break;
                    case 2:
                        finalValue = 50;
                        break;
                }
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                if (showFrequency)
                    sp.edit().putInt(KEY_FREQUENCY, finalValue).commit();

                // Passes row positions, not the displayed labels, so the receiver must map them
                // against graph_choices.
                mListener.onDialogOk(spGraph1.getSelectedItemPosition(), spGraph2.getSelectedItemPosition(), spGraph3.getSelectedItemPosition());
                dismiss();
            }
        });
        btnCancel = (ImageView) v.findViewById(R.id.imgBtnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves any stored frequency unchanged.
                mListener.onDialogCancel();
                dismiss();
            }
        });
        return v;
    }

    /**
     * Stores each position and, if the spinners already exist, moves them to it at once, so this
     * works before or after the dialog is shown.
     */
    public void setGraphs(int graph1, int graph2, int graph3) {
        this.graph1 = graph1;
        if (spGraph1 != null)
            spGraph1.setSelection(this.graph1);

        this.graph2 = graph2;
        if (spGraph2 != null)
            spGraph2.setSelection(this.graph2);

        this.graph3 = graph3;
        if (spGraph3 != null)
            spGraph3.setSelection(this.graph3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps graph1 to graph3, hide and showFrequency across
        // configuration changes, and onCreateView rebuilds the views from them.
        setRetainInstance(true);
    }

    public void hideChoice(int graphNumber) {
        // graphNumber must be 0 to 3 to fit the array; only 1 to 3 hide a row.
        hide[graphNumber] = true;
        switch (graphNumber) {
            case 1:
                if (llGraph1 != null)
                    llGraph1.setVisibility(View.GONE);
                break;
            case 2:
                if (llGraph2 != null)
                    llGraph2.setVisibility(View.GONE);
                break;
            case 3:
                if (llGraph3 != null)
                    llGraph3.setVisibility(View.GONE);
                break;
        }
    }

    public void showFrequency() {
        showFrequency = true;
    }
}
