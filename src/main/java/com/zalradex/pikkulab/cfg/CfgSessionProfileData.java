/*
 * Loads one stored session profile, using the id passed in the launching Intent, and shows it as a
 * form: four device enable checkboxes, per-device sensor checkboxes, accelerometer and gyroscope
 * range radios and a frequency choice. onCreate loads the entity, and uiInit binds every view and
 * listener and then calls setFormWithProfileData to fill them. The save button copies the form
 * back into the same entity through getFormToProfileData and then calls profileDao.update. The
 * delete button opens ConfirmDialog, and its positive callback deletes the entity and closes the
 * screen. The read and write sides must use one bit layout: accelerometer axes 0x01/0x02/0x04,
 * gyroscope axes 0x08/0x10/0x20 and magnetometer 0x40, each kept in its own field per device.
 */
package com.zalradex.pikkulab.cfg;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalradex.pikkulab.PikkulabApplication;
import com.zalradex.pikkulab.R;
import com.zalradex.pikkulab.db.DaoSession;
import com.zalradex.pikkulab.db.SessionProfile;
import com.zalradex.pikkulab.db.SessionProfileDao;
import com.google.android.material.snackbar.Snackbar;

/**
 * Implements ConfirmDialog.ConfirmDialogListener, so the delete confirmation comes back through
 * onDialogPositiveClick and onDialogNegativeClick.
 */
public class CfgSessionProfileData extends AppCompatActivity implements ConfirmDialog.ConfirmDialogListener {
    private ImageView fab;
    private ImageView fabDelete;
    private DaoSession daoSession;
    private SessionProfileDao profileDao;
    /**
     * The single entity loaded in onCreate; both form methods read and change this object in
     * place, and update and delete act on it directly.
     */
    private SessionProfile sessionProfile;
    private TextView profileName;

    /**
     * Labels from the frequency_choices array, indexed by the stored parameter_type and by the
     * position in rbFrecs; the code reads indices 0 to 3, so the array needs at least four
     * entries.
     */
    private String[] frecs;

    private CheckBox
            cbDev1En, cbDev2En, cbDev3En, cbDev4En,
            cbDev1AcelX, cbDev1AcelY, cbDev1AcelZ, cbDev1GyrX, cbDev1GyrY, cbDev1GyrZ, cbDev1Magnet,
            cbDev2AcelX, cbDev2AcelY, cbDev2AcelZ, cbDev2GyrX, cbDev2GyrY, cbDev2GyrZ, cbDev2Magnet,
            cbDev3AcelX, cbDev3AcelY, cbDev3AcelZ, cbDev3GyrX, cbDev3GyrY, cbDev3GyrZ, cbDev3Magnet,
            cbDev4AcelX, cbDev4AcelY, cbDev4AcelZ, cbDev4GyrX, cbDev4GyrY, cbDev4GyrZ, cbDev4Magnet;

    // Acelerómetro
    private RadioButton rb16g, rb8g, rb4g, rb2g;
    // Giroscopio
    private RadioButton rb2000, rb1000, rb500, rb250;
    // Frecuencia
    private RadioButton [] rbFrecs = new RadioButton [4];

    /**
     * Group holding the four frequency radios; its listener keeps tvFrecs showing the label of the
     * checked option.
     */
    private RadioGroup rgFrecs;

    private TextView tvFrecs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cfgsessionprofiledata);

        // -1 is the value used when no "id" extra was sent; in that case the activity closes
        // without touching the database.
        long sessionProfileId = getIntent().getLongExtra("id", -1);
        if (sessionProfileId == -1) {
            finish();
            // finish() does not stop onCreate, so the return is needed to skip loading and uiInit.
            return;
        }
        daoSession = ((PikkulabApplication) getApplicationContext()).getDaoSession();
        profileDao = daoSession.getSessionProfileDao();
        // uiInit dereferences sessionProfile straight away (profileName.setText and then
        // setFormWithProfileData), so the id must match a stored row.
        sessionProfile = profileDao.load(sessionProfileId);

        // Runs after setContentView and after the load, because it both looks up views and fills
        // them from the entity.
        uiInit();
    }

    /**
     * Binds every view to its field, wires the frequency, save and delete listeners, and finally
     * fills the form; setFormWithProfileData must stay last because it uses all the view fields.
     */
    private void uiInit() {
        // Frecuencias que ofrece como opción
        frecs = getResources().getStringArray(R.array.frequency_choices);

        // Los pilotos para las 4 devices
        cbDev1En = (CheckBox) findViewById(R.id.chDev1Enable);
        cbDev2En = (CheckBox) findViewById(R.id.chDev2Enable);
        cbDev3En = (CheckBox) findViewById(R.id.chDev3Enable);
        cbDev4En = (CheckBox) findViewById(R.id.chDev4Enable);

        // Checkbox de los sensores
        cbDev1AcelX = (CheckBox) findViewById(R.id.chDev1AcelX);
        cbDev1AcelY = (CheckBox) findViewById(R.id.chDev1AcelY);
        cbDev1AcelZ = (CheckBox) findViewById(R.id.chDev1AcelZ);
        cbDev1GyrX = (CheckBox) findViewById(R.id.chDev1GyrX);
        cbDev1GyrY = (CheckBox) findViewById(R.id.chDev1GyrY);
        cbDev1GyrZ = (CheckBox) findViewById(R.id.chDev1GyrZ);
        cbDev1Magnet = (CheckBox) findViewById(R.id.chDev1Magnet);

        cbDev2AcelX = (CheckBox) findViewById(R.id.chDev2AcelX);
        cbDev2AcelY = (CheckBox) findViewById(R.id.chDev2AcelY);
        cbDev2AcelZ = (CheckBox) findViewById(R.id.chDev2AcelZ);
        cbDev2GyrX = (CheckBox) findViewById(R.id.chDev2GyrX);
        cbDev2GyrY = (CheckBox) findViewById(R.id.chDev2GyrY);
        cbDev2GyrZ = (CheckBox) findViewById(R.id.chDev2GyrZ);
        cbDev2Magnet = (CheckBox) findViewById(R.id.chDev2Magnet);

        cbDev3AcelX = (CheckBox) findViewById(R.id.chDev3AcelX);
        cbDev3AcelY = (CheckBox) findViewById(R.id.chDev3AcelY);
        cbDev3AcelZ = (CheckBox) findViewById(R.id.chDev3AcelZ);
        cbDev3GyrX = (CheckBox) findViewById(R.id.chDev3GyrX);
        cbDev3GyrY = (CheckBox) findViewById(R.id.chDev3GyrY);
        cbDev3GyrZ = (CheckBox) findViewById(R.id.chDev3GyrZ);
        cbDev3Magnet = (CheckBox) findViewById(R.id.chDev3Magnet);

        cbDev4AcelX = (CheckBox) findViewById(R.id.chDev4AcelX);
        cbDev4AcelY = (CheckBox) findViewById(R.id.chDev4AcelY);
        cbDev4AcelZ = (CheckBox) findViewById(R.id.chDev4AcelZ);
        cbDev4GyrX = (CheckBox) findViewById(R.id.chDev4GyrX);
        cbDev4GyrY = (CheckBox) findViewById(R.id.chDev4GyrY);
        cbDev4GyrZ = (CheckBox) findViewById(R.id.chDev4GyrZ);
        cbDev4Magnet = (CheckBox) findViewById(R.id.chDev4Magnet);

        profileName = (TextView) findViewById(R.id.profileName);
        profileName.setText(sessionProfile.getName_prf());
        
        // Configuración de escalas
        // Acelerómetro
        rb16g = (RadioButton) findViewById(R.id.rb16g);
        rb8g = (RadioButton) findViewById(R.id.rb8g);
        rb4g = (RadioButton) findViewById(R.id.rb4g);
        rb2g = (RadioButton) findViewById(R.id.rb2g);
        // Giroscopio
        rb2000 = (RadioButton) findViewById(R.id.rb2000);
        rb1000 = (RadioButton) findViewById(R.id.rb1000);
        rb500 = (RadioButton) findViewById(R.id.rb500);
        rb250 = (RadioButton) findViewById(R.id.rb250);
        
        // Frecuencia
        tvFrecs = (TextView) findViewById(R.id.tvFrecs);
        rbFrecs[0] = (RadioButton) findViewById(R.id.rbF1);
        rbFrecs[1] = (RadioButton) findViewById(R.id.rbF2);
        rbFrecs[2] = (RadioButton) findViewById(R.id.rbF3);
        rbFrecs[3] = (RadioButton) findViewById(R.id.rbF4);

        // Hacemos un listener para los cambios en los RadioButton del frecuencia
        rgFrecs = (RadioGroup) findViewById(R.id.rgFrecs);
        // Checking a radio from code, as setFormWithProfileData does, also fires this listener.
        // Any id other than rbF1 to rbF3, including -1 after the group is cleared, falls to the
        // last branch and shows frecs[3].
        rgFrecs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbF1) {
                    tvFrecs.setText(frecs[0]);
                }
                else if (checkedId == R.id.rbF2) {
                    tvFrecs.setText(frecs[1]);
                }
                else if (checkedId == R.id.rbF3) {
                    tvFrecs.setText(frecs[2]);
                }
                else {
                    tvFrecs.setText(frecs[3]);
                }
            }
        });

        /** Con esto actualizo en la base de datos */
        fab = (ImageView) findViewById(R.id.fbSaveSessionProfile);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The snackbar appears before the write and does not report whether update
                // succeeded.
                Snackbar.make(view, getString(R.string.action_session_saving), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

                // The form must be copied into the entity before update; reversing the two calls
                // would persist the previous values.
                getFormToProfileData();
                profileDao.update(sessionProfile);

            }
        });

        /** Borrar el profile */
        fabDelete = (ImageView) findViewById(R.id.fbDeleteSessionProfile);
        fabDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is deleted here; deletion waits for the dialog's positive callback.
                showConfirmDialog();
            }
        });
        setFormWithProfileData();
    }

    /**
     * Pushes every stored value into the views: boolean flags to the enable checkboxes, bit tests
     * to the sensor checkboxes, and switch cases to the range and frequency radios.
     */
    private void setFormWithProfileData(){
        // Checkeo los dispositivos que están habilitados para enseñarlo en el cuadradito
        if (true == sessionProfile.getEnable_dev1()) {
            cbDev1En.setChecked(true);
        }
        else {
            cbDev1En.setChecked(false);
        }
        if (true == sessionProfile.getEnable_dev2()) {
            cbDev2En.setChecked(true);
        }
        else {
            cbDev2En.setChecked(false);
        }
        if (true == sessionProfile.getEnable_dev3()) {
            cbDev3En.setChecked(true);
        }
        else {
            cbDev3En.setChecked(false);
        }
        if (true == sessionProfile.getEnable_dev4()) {
            cbDev4En.setChecked(true);
        }
        else {
            cbDev4En.setChecked(false);
        }
        // Checkeo los sensores habilitados para las devices que están activas
        if ((sessionProfile.getSensor_acel_dev1() & 0x01) > 0) {
            cbDev1AcelX.setChecked(true);
        } else {
            cbDev1AcelX.setChecked(false);
        }
        if ((sessionProfile.getSensor_acel_dev1() & 0x02) > 0) {
            cbDev1AcelY.setChecked(true);
        } else {
            cbDev1AcelY.setChecked(false);
        }
        if ((sessionProfile.getSensor_acel_dev1() & 0x04) > 0) {
            cbDev1AcelZ.setChecked(true);
        } else {
            cbDev1AcelZ.setChecked(false);
        }
        // Gyroscope bits start at 0x08 even though they live in a separate field from the
        // accelerometer bits, matching what getFormToProfileData writes; a gyro field of 0x01
        // would show no axis checked.
        if ((sessionProfile.getSensor_gyro_dev1() & 0x08) > 0) {
            cbDev1GyrX.setChecked(true);
        } else {
            cbDev1GyrX.setChecked(false);
        }
        if ((sessionProfile.getSensor_gyro_dev1() & 0x10) > 0) {
            cbDev1GyrY.setChecked(true);
        } else {
            cbDev1GyrY.setChecked(false);
        }
        if ((sessionProfile.getSensor_gyro_dev1() & 0x20) > 0) {
            cbDev1GyrZ.setChecked(true);
        } else {
            cbDev1GyrZ.setChecked(false);
        }
        // The magnetometer field uses only bit 0x40.
        if ((sessionProfile.getSensor_magnet_dev1() & 0x40) > 0) {
            cbDev1Magnet.setChecked(true);
        } else {
            cbDev1Magnet.setChecked(false);
        }
        // Device 2
        if ((sessionProfile.getSensor_acel_dev2() & 0x01) > 0) {
            cbDev2AcelX.setChecked(true);
        } else {
            cbDev2AcelX.setChecked(false);
        }
        if ((sessionProfile.getSensor_acel_dev2() & 0x02) > 0) {
            cbDev2AcelY.setChecked(true);
        } else {
            cbDev2AcelY.setChecked(false);
        }
        if ((sessionProfile.getSensor_acel_dev2() & 0x04) > 0) {
            cbDev2AcelZ.setChecked(true);
        } else {
            cbDev2AcelZ.setChecked(false);
        }
        if ((sessionProfile.getSensor_gyro_dev2() & 0x08) > 0) {
            cbDev2GyrX.setChecked(true);
        } else {
            cbDev2GyrX.setChecked(false);
        }
        if ((sessionProfile.getSensor_gyro_dev2() & 0x10) > 0) {
            cbDev2GyrY.setChecked(true);
        } else {
            cbDev2GyrY.setChecked(false);
        }
        if ((sessionProfile.getSensor_gyro_dev2() & 0x20) > 0) {
            cbDev2GyrZ.setChecked(true);
        } else {
            cbDev2GyrZ.setChecked(false);
        }
        if ((sessionProfile.getSensor_magnet_dev2() & 0x40) > 0) {
            cbDev2Magnet.setChecked(true);
        } else {
            cbDev2Magnet.setChecked(false);
        }
        // Device 3
        if ((sessionProfile.getSensor_acel_dev3() & 0x01) > 0) {
            cbDev3AcelX.setChecked(true);
        } else {
            cbDev3AcelX.setChecked(false);
        }
        if ((sessionProfile.getSensor_acel_dev3() & 0x02) > 0) {
            cbDev3AcelY.setChecked(true);
        } else {
            cbDev3AcelY.setChecked(false);
        }
        if ((sessionProfile.getSensor_acel_dev3() & 0x04) > 0) {
            cbDev3AcelZ.setChecked(true);
        } else {
            cbDev3AcelZ.setChecked(false);
        }
        if ((sessionProfile.getSensor_gyro_dev3() & 0x08) > 0) {
            cbDev3GyrX.setChecked(true);
        } else {
            cbDev3GyrX.setChecked(false);
        }
        if ((sessionProfile.getSensor_gyro_dev3() & 0x10) > 0) {
            cbDev3GyrY.setChecked(true);
        } else {
            cbDev3GyrY.setChecked(false);
        }
        if ((sessionProfile.getSensor_gyro_dev3() & 0x20) > 0) {
            cbDev3GyrZ.setChecked(true);
        } else {
            cbDev3GyrZ.setChecked(false);
        }
        if ((sessionProfile.getSensor_magnet_dev3() & 0x40) > 0) {
            cbDev3Magnet.setChecked(true);
        } else {
            cbDev3Magnet.setChecked(false);
        }
        // Device 4
        if ((sessionProfile.getSensor_acel_dev4() & 0x01) > 0) {
            cbDev4AcelX.setChecked(true);
        } else {
            cbDev4AcelX.setChecked(false);
        }
        if ((sessionProfile.getSensor_acel_dev4() & 0x02) > 0) {
            cbDev4AcelY.setChecked(true);
        } else {
            cbDev4AcelY.setChecked(false);
        }
        if ((sessionProfile.getSensor_acel_dev4() & 0x04) > 0) {
            cbDev4AcelZ.setChecked(true);
        } else {
            cbDev4AcelZ.setChecked(false);
        }
        if ((sessionProfile.getSensor_gyro_dev4() & 0x08) > 0) {
            cbDev4GyrX.setChecked(true);
        } else {
            cbDev4GyrX.setChecked(false);
        }
        if ((sessionProfile.getSensor_gyro_dev4() & 0x10) > 0) {
            cbDev4GyrY.setChecked(true);
        } else {
            cbDev4GyrY.setChecked(false);
        }
        if ((sessionProfile.getSensor_gyro_dev4() & 0x20) > 0) {
            cbDev4GyrZ.setChecked(true);
        } else {
            cbDev4GyrZ.setChecked(false);
        }
        if ((sessionProfile.getSensor_magnet_dev4() & 0x40) > 0) {
            cbDev4Magnet.setChecked(true);
        } else {
            cbDev4Magnet.setChecked(false);
        }
        // Escalas
        switch (sessionProfile.getSensor_acel_config()) {
            case 0x00:
                rb2g.setChecked(true);
                break;
            case 0x08:
                rb4g.setChecked(true);
                break;
            case 0x10:
                rb8g.setChecked(true);
                break;
            case 0x18:
                rb16g.setChecked(true);
                break;
        }

        // The following switch unboxes the value, which would throw on null, so a missing gyro
        // config is set to 16 (0x10, the rb1000 option). This changes only the in-memory entity
        // until the user saves.
        if (null == sessionProfile.getSensor_gyro_config()) {
            sessionProfile.setSensor_gyro_config(16);
        }
        switch (sessionProfile.getSensor_gyro_config()) {
            case 0x00:
                rb250.setChecked(true);
                break;
            case 0x08:
                rb500.setChecked(true);
                break;
            case 0x10:
                rb1000.setChecked(true);
                break;
            case 0x18:
                rb2000.setChecked(true);
                break;
        }
        // parameter_type is used directly as an index into both rbFrecs and frecs, so it must be
        // between 0 and 3.
        rbFrecs[sessionProfile.getParameter_type()].setChecked(true);
        // Sets the label explicitly as well, although the group listener fired by setChecked above
        // writes the same text.
        tvFrecs.setText(frecs[sessionProfile.getParameter_type()]);
    }

    /**
     * Rebuilds every persisted form field of the entity from the current view state. It does not
     * save; the save click calls profileDao.update afterwards.
     */
    private void getFormToProfileData() {
        // Solo escribo, nada mas
        if (true == cbDev1En.isChecked()) {
            sessionProfile.setEnable_dev1(true);
        }
        else {
            sessionProfile.setEnable_dev1(false);
        }
        if (true == cbDev2En.isChecked()) {
            sessionProfile.setEnable_dev2(true);
        }
        else {
            sessionProfile.setEnable_dev2(false);
        }
        if (true == cbDev3En.isChecked()) {
            sessionProfile.setEnable_dev3(true);
        }
        else {
            sessionProfile.setEnable_dev3(false);
        }
        if (true == cbDev4En.isChecked()) {
            sessionProfile.setEnable_dev4(true);
        }
        else {
            sessionProfile.setEnable_dev4(false);
        }

        // One accumulator is reused for each field, and resetting it to 0 after every setter keeps
        // bits from one field out of the next.
        int sbyte = 0;
        // Cada uno de los dispositivos tiene un byte que determina si el sensor asociado genera o no datos
        if (cbDev1AcelX.isChecked()) {
            // Example: X and Z checked gives 0x01 | 0x04 = 0x05, which setFormWithProfileData
            // turns back into X and Z checked.
            sbyte |= 0x01;
        }
        if (cbDev1AcelY.isChecked()) {
            sbyte |= 0x02;
        }
        if (cbDev1AcelZ.isChecked()) {
            sbyte |= 0x04;
        }
        sessionProfile.setSensor_acel_dev1(sbyte);
        sbyte = 0;

        // Example: only Y checked gives 0x10 in the gyro field.
        if (cbDev1GyrX.isChecked()) {
            sbyte |= 0x08;
        }
        if (cbDev1GyrY.isChecked()) {
            sbyte |= 0x10;
        }
        if (cbDev1GyrZ.isChecked()) {
            sbyte |= 0x20;
        }
        sessionProfile.setSensor_gyro_dev1(sbyte);
        sbyte = 0;

        // The magnetometer field is either 0x40 or 0.
        if (cbDev1Magnet.isChecked()) {
            sbyte |= 0x40;
        }
        sessionProfile.setSensor_magnet_dev1(sbyte);
        sbyte = 0;

        // Para la device 2
        if (cbDev2AcelX.isChecked()) {
            sbyte |= 0x01;
        }
        if (cbDev2AcelY.isChecked()) {
            sbyte |= 0x02;
        }
        if (cbDev2AcelZ.isChecked()) {
            sbyte |= 0x04;
        }
        sessionProfile.setSensor_acel_dev2(sbyte);
        sbyte = 0;

        if (cbDev2GyrX.isChecked()) {
            sbyte |= 0x08;
        }
        if (cbDev2GyrY.isChecked()) {
            sbyte |= 0x10;
        }
        if (cbDev2GyrZ.isChecked()) {
            sbyte |= 0x20;
        }
        sessionProfile.setSensor_gyro_dev2(sbyte);
        sbyte = 0;

        if (cbDev2Magnet.isChecked()) {
            sbyte |= 0x40;
        }
        sessionProfile.setSensor_magnet_dev2(sbyte);
        sbyte = 0;

        // Para la device 3
        if (cbDev3AcelX.isChecked()) {
            sbyte |= 0x01;
        }
        if (cbDev3AcelY.isChecked()) {
            sbyte |= 0x02;
        }
        if (cbDev3AcelZ.isChecked()) {
            sbyte |= 0x04;
        }
        sessionProfile.setSensor_acel_dev3(sbyte);
        sbyte = 0;

        if (cbDev3GyrX.isChecked()) {
            sbyte |= 0x08;
        }
        if (cbDev3GyrY.isChecked()) {
            sbyte |= 0x10;
        }
        if (cbDev3GyrZ.isChecked()) {
            sbyte |= 0x20;
        }
        sessionProfile.setSensor_gyro_dev3(sbyte);
        sbyte = 0;

        if (cbDev3Magnet.isChecked()) {
            sbyte |= 0x40;
        }
        sessionProfile.setSensor_magnet_dev3(sbyte);
        sbyte = 0;

        // Para la device 4
        if (cbDev4AcelX.isChecked()) {
            sbyte |= 0x01;
        }
        if (cbDev4AcelY.isChecked()) {
            sbyte |= 0x02;
        }
        if (cbDev4AcelZ.isChecked()) {
            sbyte |= 0x04;
        }
        sessionProfile.setSensor_acel_dev4(sbyte);
        sbyte = 0;

        if (cbDev4GyrX.isChecked()) {
            sbyte |= 0x08;
        }
        if (cbDev4GyrY.isChecked()) {
            sbyte |= 0x10;
        }
        if (cbDev4GyrZ.isChecked()) {
            sbyte |= 0x20;
        }
        sessionProfile.setSensor_gyro_dev4(sbyte);
        sbyte = 0;

        if (cbDev4Magnet.isChecked()) {
            sbyte |= 0x40;
        }
        // This is the last field, so no reset follows.
        sessionProfile.setSensor_magnet_dev4(sbyte);

        // Las escalas del giroscopio
        if (rb250.isChecked()) {
            sessionProfile.setSensor_gyro_config(0x00);
        }
        else if (rb500.isChecked()) {
            sessionProfile.setSensor_gyro_config(0x08);
        }
        else if (rb1000.isChecked()) {
            sessionProfile.setSensor_gyro_config(0x10);
        }
        else {
            sessionProfile.setSensor_gyro_config(0x18);
        }
        // Las escalas del acelerómetro
        if (rb2g.isChecked()) {
            sessionProfile.setSensor_acel_config(0x00);
        }
        else if (rb4g.isChecked()) {
            sessionProfile.setSensor_acel_config(0x08);
        }
        else if (rb8g.isChecked()) {
            sessionProfile.setSensor_acel_config(0x10);
        }
        else {
            sessionProfile.setSensor_acel_config(0x18);
        }

        // Tipo de parámetro
        if (rbFrecs[0].isChecked()) {
            sessionProfile.setParameter_type(0);
        }
        else if (rbFrecs[1].isChecked()) {
            sessionProfile.setParameter_type(1);
        }
        else if (rbFrecs[2].isChecked()) {
            sessionProfile.setParameter_type(2);
        }
        else if (rbFrecs[3].isChecked()) {
            sessionProfile.setParameter_type(3);
        }
        else {
            sessionProfile.setParameter_type(0);
        }
    }

    /** Pregunta que devuelve el valor si y/o no (Borrar Profile) */
    @Override
    public void onDialogPositiveClick(ConfirmDialog confirmDialog) {
        // The row is removed and the activity closes. The save button cannot be used afterwards,
        // because the screen that holds the entity is gone.
        profileDao.delete(sessionProfile);
        finish();
    }

    /**
     * A negative answer leaves the profile and the open form unchanged.
     */
    @Override
    public void onDialogNegativeClick(ConfirmDialog confirmDialog) {

    }
    /**
     * Passes the delete-profile string resource to newInstance, shows the result through
     * getFragmentManager(), and uses the same string's text as the fragment tag.
     */
    public void showConfirmDialog() {
        ConfirmDialog alert = new ConfirmDialog();
        alert.newInstance(R.string.action_delete_profile).show(getFragmentManager(), getString(R.string.action_delete_profile));
    }


}
