/*
 * Collects capture settings in a dialog: a mode picked by radio button (codes 1, 2 or 3) plus
 * integer time, intervals and gap values. The host activity must implement
 * CaptureSettingsDialogListener, which onAttach enforces by casting. The caller may preload values
 * with setSettings, and onCreateView copies those values into the views. The OK button parses the
 * fields and hands them to the listener before dismissing. Cancel notifies the listener and
 * dismisses. The fragment is retained across rotation, so the stored values survive view
 * recreation.
 */
package com.zalradex.pikkulab.sns;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.zalradex.pikkulab.R;

public class CaptureSettingsDialog extends DialogFragment {

    /**
     * onDialogOk gets type 1 (free), 2 (fixed) or 3 (interval), or 0 if no radio button was
     * checked. Time stays 0 in free mode.
     */
    public interface CaptureSettingsDialogListener {
        void onDialogOk(int type, int time, int intervals, int gap);
        void onDialogCancel();
    }

    /**
     * Only setSettings writes these fields; the OK handler does not. Every rebuilt view shows them
     * again.
     */
    private int _type, _time, _intervals, _gap;

    CaptureSettingsDialogListener mListener;

    private ImageView btnOk, btnCancel;

    private RadioButton rbFree,rbFixed,rbInterval;
    private EditText etGap, etIntervals, etTimeFixed, etTimeInterval;

    public static CaptureSettingsDialog newInstance() {
        return new CaptureSettingsDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //we check that the activity implements our callback
        try {
            // A host that does not implement the listener fails here with ClassCastException, at
            // attach time rather than on the first button press.
            mListener = (CaptureSettingsDialogListener) activity;
        } catch(ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NewNameDialogListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_capture_settings, container);

        btnOk = (ImageView) v.findViewById(R.id.imgBtnOk);
        // The handler reads radio and text fields that are assigned further down in this method.
        // This works because a click can only arrive after onCreateView has returned.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type=0,time=0,intervals=0, gap=0;

                try {
                    if(rbFree.isChecked()){
                        type = 1;
                    }else if(rbFixed.isChecked()){
                        type = 2;
                        time = Integer.valueOf(etTimeFixed.getText().toString());
                    }else if(rbInterval.isChecked()){
                        type = 3;
                        time = Integer.valueOf(etTimeInterval.getText().toString());
                    }

                    // intervals and gap are read in every mode, free included. Integer.valueOf
                    // throws NumberFormatException on an empty or non-numeric field, and the
                    // dialog then says so and stays open.
                    intervals = Integer.valueOf(etIntervals.getText().toString());
                    gap= Integer.valueOf(etGap.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), "Error:"+e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }

                 // The listener is reached only when every parse succeeded, and the dialog is
                 // dismissed only after it has been notified.
                 mListener.onDialogOk(type,time, intervals,gap);
                dismiss();
            }
        });

        btnCancel = (ImageView) v.findViewById(R.id.imgBtnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears about cancel before the dialog goes away, mirroring the OK
                // path.
                mListener.onDialogCancel();
                dismiss();
            }
        });


        rbFree = (RadioButton) v.findViewById(R.id.rbFree);
        rbFixed = (RadioButton) v.findViewById(R.id.rbFixed);
        rbInterval = (RadioButton) v.findViewById(R.id.rbIntervals);

        etGap = (EditText) v.findViewById(R.id.etGap);
        etIntervals = (EditText) v.findViewById(R.id.etIntervals);
        etTimeFixed = (EditText) v.findViewById(R.id.etTimeFixed);
        etTimeInterval = (EditText) v.findViewById(R.id.etTimeInterval);

        // reset text data from stored values as the view is recreated on screen rotation
        if(_type ==1 ){
            rbFree.setChecked(true);
        }else if(_type ==2 ){
            rbFixed.setChecked(true);
        }else{
            // Any stored type other than 1 or 2, including the default 0 when setSettings was
            // never called, checks the interval button.
            rbInterval.setChecked(true);
        }

        etGap.setText(""+_gap);
        etIntervals.setText(""+_intervals);
        // Both time fields show the same stored time, because one value serves the fixed and the
        // interval modes.
        etTimeFixed.setText(""+_time);
        etTimeInterval.setText(""+_time);

        return v;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // don't get destroyed on screen rotation
        this.setRetainInstance(true);
    }


    //size the dialog relative to the screen dimensions
    @Override
    public void onResume() {
        super.onResume();

        // The dialog is 60 pixels narrower than the screen and three quarters of its height. For
        // example, 1080x1920 gives 1020x1440.
        getDialog().getWindow().setLayout(getResources().getDisplayMetrics().widthPixels - 60,
                getResources().getDisplayMetrics().heightPixels - getResources().getDisplayMetrics().heightPixels/4);

    }

    /**
     * This must run before the view is created for the values to appear in the fields.
     */
    public void setSettings(int type, int time,int intervals, int gap ){
        _type=type;
        _time=time;
        _intervals=intervals;
        _gap=gap;
    }
}
