/*
 * Builds the app's main menu screen, inflating one of two layouts depending on the static
 * RRApplication.isAppAirCards flag. On create, resume and handled configuration changes it
 * re-inflates the layout and reruns initActivity. That run locks smaller screens to portrait,
 * opens a DatabaseHelper, binds the views, wires the buttons and loads the year and aircraft
 * images. It shares state through RRApplication.mUserTest, which receives the aircraft type and a
 * back-to-main flag, and through the "info" preferences file written before InfoActivity opens.
 * Each button starts another activity with FLAG_ACTIVITY_REORDER_TO_FRONT.
 */
package com.galsatra.rr.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galsatra.aircards.R;
import com.galsatra.rr.aplication.RRApplication;
import com.galsatra.rr.database.DatabaseHelper;

public class MainMenuActivity extends Activity {

    /**
     * Looked up again on every initActivity run, because each run inflates a fresh layout and the
     * old view references no longer belong to the screen.
     */
    private ImageButton mGoButton;

    private ImageView mAirImage, mYearImage;

    /**
     * Assigned only when isAppAirCards is true; the other layout path never looks it up or gives
     * it a listener.
     */
    private ImageButton mSelectAirplaneButton;

    /**
     * Like mSelectAirplaneButton, bound only in the AirCards layout; its listener is attached in
     * initMainMenuElements rather than with the other buttons.
     */
    private ImageButton mInfoButton;

    private ImageButton mCheckForUpdatesButton;

    /**
     * Replaced with a new helper on every initActivity run; every database read in this class goes
     * through it.
     */
    private DatabaseHelper mDatabaseHelper;

    /**
     * Opened in setMainMenuYear; infoButtonListener relies on infoEditor being set before any
     * click.
     */
    private SharedPreferences info;
    private SharedPreferences.Editor infoEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before initActivity, because initActivity calls findViewById and
        // would otherwise get nulls.
        setContentViewInActivity();
        initActivity();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Rebuilds the whole screen on each resume so the images and aircraft type reflect changes
        // made in other activities. On first launch onResume follows onCreate, so initActivity
        // runs twice.
        setContentViewInActivity();
        initActivity();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // setIntent makes later getIntent calls return this intent. Only the layout is replaced
        // here; the views and listeners are bound again by onResume, which the lifecycle runs
        // after onNewIntent.
        setIntent(intent);
        setContentViewInActivity();
    }

    @Override
    public void onBackPressed() {

        // Sends the whole task to the background instead of finishing, so this activity and its
        // state survive a back press.
        moveTaskToBack(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Runs only for changes the activity declares it handles; the activity is then not
        // recreated, so the layout is re-inflated here to pick up resources for the new
        // configuration.
        setContentViewInActivity();
        initActivity();
    }

    private void setContentViewInActivity() {

        if(RRApplication.isAppAirCards)
            setContentView(R.layout.ac_main_menu_activity);
        else
            setContentView(R.layout.main_menu_activity);
    }

    private void initActivity() {

        // Order matters: the database helper must exist before initMainMenuElements and
        // setAirplaneImage query it, and the views must be found before listeners are attached or
        // images are set.
        setScreenOrientation();
        initDatabaseHelper();
        initMainMenuElements();
        setListenersForMainMenuButtons();
        setAirplaneImage();
        RRApplication.mUserTest.setFlagBackToMainActivity(true);
    }

    private void initDatabaseHelper() {

        mDatabaseHelper = new DatabaseHelper(this);
    }

    private void initMainMenuElements() {

        // Copies the aircraft type from the database into the shared mUserTest object on every
        // init, so other screens read the current stored value.
        RRApplication.mUserTest.setAircraftType(mDatabaseHelper.fetchAircraftType());

        mGoButton = (ImageButton) findViewById(R.id.btnGo);
        mCheckForUpdatesButton = (ImageButton) findViewById(R.id.btnCheckForUpdate);
        mYearImage = (ImageView) findViewById(R.id.yearImage);
        mAirImage = (ImageView) findViewById(R.id.airImage);

        // The help and aircraft-selection buttons are bound only in the AirCards layout.
        if(RRApplication.isAppAirCards){
            mInfoButton = (ImageButton) findViewById(R.id.btnHelp);
            mInfoButton.setOnClickListener(infoButtonListener);
            mSelectAirplaneButton = (ImageButton) findViewById(R.id.btnSelectAircraft);
        }

        setMainMenuYear();
    }

    boolean isXLarge() {

        // Compares the masked size bucket numerically, so this is true for extra-large screens and
        // for any larger bucket. Undefined-size layouts (0) give false.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private void setMainMenuYear() {

        // The year image is stored as a byte blob under this key; when none is found, the image
        // set in the layout stays as it is.
        byte[] image = mDatabaseHelper.fetchMainMenuYear("MAINMENUYEAR");

        if (null != image) {

            mYearImage.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        }

        // The preferences file is opened here, so infoEditor is ready before infoButtonListener
        // can run.
        info = getSharedPreferences("info", MODE_PRIVATE);
        infoEditor = info.edit();
    }

    private void setScreenOrientation() {

        // Small, normal and large screens are forced to portrait. Extra-large or undefined sizes
        // match none of the three tests, so they keep the default orientation and can rotate.
        if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
                || ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
                || ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void setListenersForMainMenuButtons() {

        // These two buttons exist in both layouts, so their listeners are always attached.
        mGoButton.setOnClickListener(goButtonListener);
        mCheckForUpdatesButton.setOnClickListener(checkForUpdatesButtonListener);

        // mSelectAirplaneButton is only assigned in the AirCards branch, so the listener is
        // attached only under the same condition.
        if(RRApplication.isAppAirCards)
            mSelectAirplaneButton.setOnClickListener(selectAircraftButtonListener);
    }

    View.OnClickListener goButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intents = new Intent(getApplicationContext(), PrimaryOptionsActivity.class);
            // REORDER_TO_FRONT brings an existing PrimaryOptionsActivity in this task to the front
            // instead of stacking a new instance.
            intents.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intents);
        }
    };

    View.OnClickListener checkForUpdatesButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Same reorder behaviour as the Go button, here for UpdatesActivity.
            Intent intent = new Intent(getApplicationContext(), UpdatesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    };

    View.OnClickListener infoButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The key is removed and committed, then rewritten and committed again; the final
            // stored value is "mainMenuInfo". commit writes synchronously, so the value is on disk
            // before InfoActivity starts.
            infoEditor.remove("info");
            infoEditor.commit();
            infoEditor.putString("info", "mainMenuInfo");
            infoEditor.commit();

            Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    };

    View.OnClickListener selectAircraftButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Opens aircraft selection; when the user returns, onResume reruns setAirplaneImage
            // with the new selection.
            Intent intent = new Intent(getApplicationContext(), PlaneSelectionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    };

    private void setAirplaneImage() {

        // AirCards loads the background image from the database, while the other mode picks a
        // bundled drawable from the selected aircraft id.
        if(RRApplication.isAppAirCards){

            byte[] imageBy = null;

            // The group id is the second key for the image lookup.
            int staticImageID = mDatabaseHelper.fetchGroupID();

            try{

                // If the lookup by this name throws, it is retried with a tab-prefixed name; an
                // exception from the retry is not caught and leaves onCreate or onResume.
                imageBy = mDatabaseHelper.fetchImage("mobiledevicebg", staticImageID);

            } catch(Exception e) {

                imageBy = mDatabaseHelper.fetchImage("\tmobiledevicebg", staticImageID);
            }

            // A null result leaves whatever image the layout already shows.
            if (null != imageBy) {

                mAirImage.setImageBitmap(BitmapFactory.decodeByteArray(imageBy, 0, imageBy.length));
            }

        } else {

            // An id of -1 means no aircraft is selected.
            int airplanKey = RRApplication.mUserTest.getSelectedAirID();
            int airGroupID = mDatabaseHelper.fetchGroupID();

            // Only group ids 1 to 6 set an image; any other group leaves the layout's default
            // image.
            if ((airGroupID == 1) || (airGroupID == 2) || (airGroupID == 3) || (airGroupID == 4) || (airGroupID == 5) || (airGroupID == 6)) {

                // Extra-large screens use the a_245 drawable set and all others use the a_80 set;
                // the two branches map the same ids.
                if (isXLarge()) {

                    // A selected id of -1 shows the custom single image.
                    if (airplanKey != -1) {

                        // Ids 1 to 13 and 20 to 27 have their own drawables. Any other id, such as
                        // 15 or 30, falls to default and leaves the image unchanged.
                        switch (airplanKey) {

                            case 1:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_245_piper_warrior_2_pa_28_161_big));
                                break;

                            case 2:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_245_cessna_150_big));
                                break;

                            case 3:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_245_cessna_152_big));
                                break;

                            case 4:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_245_cessna_172n_big));
                                break;

                            case 5:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_245_cessna_172sp_big));
                                break;

                            case 6:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_245_cessna_172rg_big));
                                break;

                            case 7:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_245_piper_arrow_2_pa_28r_200_big));
                                break;

                            case 8:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_245_diamond_katana_da20_a1_big));
                                break;

                            case 9:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_245_piper_seminole_big));
                                break;

                            case 10:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_245_piper_twin_comanche_big));
                                break;

                            case 11:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_245_piper_seneca_big));
                                break;

                            case 12:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_245_cessna_310_big));
                                break;

                            case 13:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_245_beech_duchess_big));
                                break;

                            case 20:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_245_piper_archer_2_pa_28_180_big));
                                break;

                            case 21:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_245_piper_archer_2_pa_28_181_big));
                                break;

                            case 22:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_245_diamond_star_da40_big));
                                break;

                            case 23:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_245_diamond_da42_twin_star_big));
                                break;

                            case 24:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_245_cirrus_sr20_big));
                                break;

                            case 25:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_245_cirrus_sr22_big));
                                break;

                            case 26:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_245_cessna_162_big));
                                break;

                            case 27:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_245_cessna_182q_big));
                                break;

                            default:
                                break;
                        }

                    } else
                        mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_245_custom_single));

                    // Ids above 10000 also fall to default in the switch and are then given the
                    // custom single image here; for example, 10005 skips every case and ends on
                    // a_245_custom_single.
                    if (airplanKey > 10000) {

                        mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_245_custom_single));
                    }

                } else {

                    // Same mapping as the extra-large branch, using the a_80 drawables.
                    if (airplanKey != -1) {

                        switch (airplanKey) {

                            case 1:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_80_piper_warrior_2_pa_28_161_big));
                                break;

                            case 2:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_80_cessna_150_big));
                                break;

                            case 3:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_80_cessna_152_big));
                                break;

                            case 4:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_80_cessna_172n_big));
                                break;

                            case 5:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_80_cessna_172sp_big));
                                break;

                            case 6:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_80_cessna_172rg_big));
                                break;

                            case 7:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_80_piper_arrow_2_pa_28r_200_big));
                                break;

                            case 8:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_80_diamond_katana_da20_a1_big));
                                break;

                            case 9:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_80_piper_seminole_big));
                                break;

                            case 10:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_80_piper_twin_comanche_big));
                                break;

                            case 11:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_80_piper_seneca_big));
                                break;

                            case 12:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_80_cessna_310_big));
                                break;

                            case 13:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_80_beech_duchess_big));
                                break;

                            case 20:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_80_piper_archer_2_pa_28_180_big));
                                break;

                            case 21:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_80_piper_archer_2_pa_28_181_big));
                                break;

                            case 22:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_80_diamond_star_da40_big));
                                break;

                            case 23:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_80_diamond_da42_twin_star_big));
                                break;

                            case 24:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_80_cirrus_sr20_big));
                                break;

                            case 25:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_80_cirrus_sr22_big));
                                break;

                            case 26:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_80_cessna_162_big));
                                break;

                            case 27:
                                mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_80_cessna_182q_big));
                                break;

                            default:
                                break;
                        }

                    } else
                        mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_80_custom_single));

                    // Same override as in the extra-large branch: an id above 10000 ends on
                    // a_80_custom_single after the switch leaves it unset.
                    if (airplanKey > 10000) {

                        mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_80_custom_single));
                    }
                }
            }
        }
    }
}
