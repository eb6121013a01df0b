/*
 * Shows the message of one stored source and lets the user change that source's per-source flags.
 * The source is picked by the "sel_position" intent extra, used as an index into
 * Config.list_sources_array. onCreate fills the title, text, image and link views and shows either
 * the message or a key-entry panel, depending on use_secret and secret_ok. It also raises dialogs
 * for the close and error_code states and records the view through Config.myDB. The public
 * View-taking methods read the fields onCreate sets, so they rely on it having found a source.
 * Switch changes write sel_item back through Config.myDB.updateSource.
 */
package me.refl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class MessageActivity extends AppCompatActivity {
    Toolbar toolbar;
    ImageButton button_toolbar_set_key, button_toolbar_config;
    LinearLayout layout_key, layout_message, layout_message_config;
    EditText edit_secret;
    /**
     * Last bitmap delivered by the Picasso target. It stays null until a load succeeds, and
     * showMessageImageFullscreen does nothing while it is null.
     */
    Bitmap image_bitmap;

    /**
     * Captured in onCreate only to fill the showMessageInfo dialog. They stay null when no source
     * was loaded.
     */
    String message_info_time_check;
    String message_info_src_refresh;
    String message_info_title;
    String message_info_src_url_or_alias;

    /**
     * Pixel size of the bitmap Picasso delivered after its resize. showMessageImageFullscreen
     * compares the two values to decide whether to rotate.
     */
    int finalHeightImageFull = 0;
    int finalWidthImageFull = 0;

    /**
     * Index read from the intent, -1 when the extra is absent. It is also passed to
     * Function.updateBackgroundSources when refreshing this source.
     */
    Integer position;
    public Source sel_item;
    public String image_url;
    public String go_link;
    /**
     * Static, so it is shared by every instance. It is re-read from the default shared preferences
     * on each onCreate and defaults to true when unset.
     */
    static Boolean settings_auto_update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // Set first because the dialogs, toasts and Function calls below read this shared static
        // context rather than "this".
        Config.activity_context = MessageActivity.this;
        setTitle(null);

        toolbar = findViewById(R.id.toolbar_message);
        setSupportActionBar(toolbar);

        button_toolbar_set_key = findViewById(R.id.button_toolbar_set_key);
        button_toolbar_config = findViewById(R.id.button_toolbar_message_config);

        layout_message_config = findViewById(R.id.layout_message_config);
        layout_message = findViewById(R.id.layout_message);
        layout_key = findViewById(R.id.layout_key);
        edit_secret = findViewById(R.id.edit_secret);

        // The config panel always starts hidden; messageConfigShowClick and
        // messageConfigClickOnBackground toggle it.
        layout_message_config.setVisibility(View.GONE);

        SharedPreferences settings_sp = PreferenceManager.getDefaultSharedPreferences(this);
        settings_auto_update = settings_sp.getBoolean("settings_auto_update", true);

        position = getIntent().getIntExtra("sel_position", -1);

        // Only a non-negative index with a non-empty list loads a source. Otherwise the else
        // branch at the end returns to the main screen.
        if (position > -1 && Config.list_sources_array.size() > 0) {
            sel_item = Config.list_sources_array.get(position);

            TextView message_title = findViewById(R.id.message_title);
            TextView message = findViewById(R.id.message);

            // Messages of 50 characters or fewer are centered; longer ones keep the layout's
            // alignment.
            if(sel_item.getMessage().length() <= 50){
                message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }

            message_title.setText(sel_item.getTitle());
            message.setText(sel_item.getMessage());

            message_info_time_check = Function.getDateCurrentTimeZone(sel_item.getTimeCheck());
            message_info_src_refresh = String.valueOf(sel_item.getRefresh());
            message_info_title = sel_item.getTitle();

            // The alias wins whenever it has at least one character. An empty alias falls back to
            // the URL for the info dialog.
            if (sel_item.getAlias().length() >= 1) {
                message_info_src_url_or_alias = sel_item.getAlias();
            } else {
                message_info_src_url_or_alias = sel_item.getUrl();
            }

            // Three visibility states result. Without a secret, the message and config button show
            // and the key button hides. With a secret not yet accepted (secret_ok != 1), only the
            // key panel shows and both toolbar buttons hide. With an accepted secret, the message
            // and both buttons show. In the secret cases the field is prefilled with the stored
            // secret.
            if (sel_item.use_secret == 1) {
                edit_secret.setText(sel_item.secret);

                // Показываем кнопку
                button_toolbar_set_key.setVisibility(View.VISIBLE);

                if (sel_item.secret_ok != 1) {
                    // Скрываем сообщение и кнопки, показываем ввод ключа
                    button_toolbar_set_key.setVisibility(View.GONE);
                    button_toolbar_config.setVisibility(View.GONE);
                    layout_message.setVisibility(View.GONE);
                    layout_key.setVisibility(View.VISIBLE);
                } else {

                    button_toolbar_set_key.setVisibility(View.VISIBLE);
                    button_toolbar_config.setVisibility(View.VISIBLE);

                    layout_message.setVisibility(View.VISIBLE);
                    layout_key.setVisibility(View.GONE);
                }
            } else {
                button_toolbar_config.setVisibility(View.VISIBLE);
                button_toolbar_set_key.setVisibility(View.GONE);

                layout_message.setVisibility(View.VISIBLE);
                layout_key.setVisibility(View.GONE);
            }

            // Drops the soft keyboard as soon as the key field loses focus.
            edit_secret.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        Function.hideKeyboard(v);
                    }
                }
            });

            // A closed source gets a non-cancelable notice whose only button just dismisses it;
            // the activity stays open. The isFinishing check skips the dialog while the window is
            // being torn down.
            if (sel_item.close == 1) {
                if (!Config.activity_context.isFinishing()) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(MessageActivity.this,
                            R.style.Theme_AppCompat_Light_Dialog_Alert);
                    alert.setCancelable(false);
                    String alertMessage = Config.activity_context.getString(R.string.text_error_source_close);
                    alert.setMessage(alertMessage);
                    alert.setNegativeButton(R.string.text_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                }
            }

            // A non-blank error_code shows a non-cancelable dialog. Its text comes from a
            // case-insensitive match against four codes, so "SOURCE_FORMAT" maps to
            // text_error_source_format and any unknown code gets the generic text_error. If close
            // is also 1, both dialogs open.
            if (sel_item.error_code.trim().length() >= 1) {

                if (!Config.activity_context.isFinishing()) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(MessageActivity.this,
                            R.style.Theme_AppCompat_Light_Dialog_Alert);
                    alert.setCancelable(false);

                    Function.myLog("Message error_code: " + sel_item.error_code);
                    alert.setTitle(Config.activity_context.getString(R.string.text_error_show_old_message));

                    String alertMessage;
                    if ("source_false".equalsIgnoreCase(sel_item.error_code)) {
                        alertMessage = Config.activity_context.getString(R.string.text_error_source_false);
                    } else if ("source_format".equalsIgnoreCase(sel_item.error_code)) {
                        alertMessage = Config.activity_context.getString(R.string.text_error_source_format);
                    } else if ("source_format_old".equalsIgnoreCase(sel_item.error_code)) {
                        alertMessage = Config.activity_context.getString(R.string.text_error_source_format_old);
                    } else if ("message_is_empty".equalsIgnoreCase(sel_item.error_code)) {
                        alertMessage = Config.activity_context.getString(R.string.text_error_source_response_message_is_empty);
                    } else {
                        alertMessage = Config.activity_context.getString(R.string.text_error);
                    }

                    alert.setMessage(alertMessage);

                    // Update starts a background refresh of this source by its list index, then
                    // leaves for the main screen.
                    alert.setNegativeButton(R.string.text_update, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Function.updateBackgroundSources(Config.activity_context, position);
                            Function.goMain();
                        }
                    });

                    // The highlight is cleared only on Cancel here. Without an error it is cleared
                    // at once in the else branch, so an erroring source stays highlighted if the
                    // user picks Update.
                    alert.setPositiveButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Config.myDB.setHighlightSource(sel_item, 0);
                            dialog.cancel();
                        }
                    });

                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                }
            } else {
                Config.myDB.setHighlightSource(sel_item, 0);
            }

            // The view time is recorded on every successful open, whatever dialogs were shown.
            Config.myDB.setTimeViewSource(sel_item);

            // The image area only appears for a trimmed URL of at least 10 characters; anything
            // shorter hides it.
            image_url = sel_item.getImage().trim();
            FrameLayout layout_message_image = findViewById(R.id.layout_message_image);
            ProgressBar loading_message_image = findViewById(R.id.loading_message_image);
            ImageView message_image = findViewById(R.id.message_image);

            if (message_image != null) {
                if (image_url.length() >= 10 && !"".equals(image_url)) {
                    Function.myLog("Message image: " + image_url);

                    layout_message_image.setVisibility(View.VISIBLE);

                    // Picasso keeps only a weak reference to a Target, so the setTag call below
                    // holds a strong one on the view. Without it the target could be collected
                    // before the load finishes.
                    final Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(final Bitmap image_bitmap, Picasso.LoadedFrom from) {
                            Function.myLog("Show image");

                            // The size is recorded for the fullscreen rotation choice. The
                            // parameter shadows the field, hence the MessageActivity.this
                            // assignment.
                            finalHeightImageFull = image_bitmap.getHeight();
                            finalWidthImageFull = image_bitmap.getWidth();

                            Function.myLog("height: " + finalHeightImageFull + " width: " + finalWidthImageFull);

                            MessageActivity.this.image_bitmap = image_bitmap;

                            message_image.setImageBitmap(image_bitmap);

                            loading_message_image.setVisibility(View.GONE);
                            message_image.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            Function.myLog("Error image:" + e.toString());

                            // The toast appears only when there is no network; the image area is
                            // hidden on any failure.
                            if (!Config.activity_context.isFinishing()) {
                                if (!Function.isNetworkAvailable(Config.activity_context)) {
                                    Toast.makeText(Config.activity_context,
                                            Config.activity_context.getString(R.string.text_error_no_connect_internet),
                                            Toast.LENGTH_LONG).show();
                                }
                            }

                            layout_message_image.setVisibility(View.GONE);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };

                    // Scales the image to fit inside 1920x1920 while keeping the aspect ratio,
                    // with no placeholder or fade-in.
                    Picasso.get()
                            .load(image_url)
                            .resize(1920, 1920).centerInside().noPlaceholder().noFade()
                            .into(target);

                    message_image.setTag(target);

                    // A long press reloads the image while bypassing the memory and network
                    // caches. It reuses the same target, so the result goes through the same
                    // onBitmapLoaded and onBitmapFailed paths. Returning true consumes the press
                    // so no click follows.
                    message_image.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            Picasso.get()
                                    .load(image_url)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                    .resize(1920, 1920).centerInside().noPlaceholder().noFade()
                                    .into(target);

                            message_image.setTag(target);

                            Toast.makeText(Config.activity_context.getApplicationContext(),
                                    Config.activity_context.getApplicationContext()
                                            .getString(R.string.text_image_loading),
                                    Toast.LENGTH_LONG).show();

                            return true;
                        }
                    });
                } else {
                    layout_message_image.setVisibility(View.GONE);
                }
            }

            Button button_message_image_go_link = findViewById(R.id.button_go_link);

            // A trimmed link of 10 characters or fewer hides the button; goLinkClick uses the same
            // trimmed field.
            go_link = sel_item.getGoLink().trim();

            if (go_link.length() <= 10) {
                button_message_image_go_link.setVisibility(View.GONE);
            }

            // These "off" switches are inverted: checked means the feature is disabled and stores
            // 0. For example, sound == 1 shows unchecked, and checking it sets sound = 0 and
            // saves. The initial state is set before the listener is attached, so loading it
            // causes no database write.
            Switch switch_source_sound_off = findViewById(R.id.switch_source_sound_off);
            if (sel_item.sound == 1) {
                switch_source_sound_off.setChecked(false);
            } else {
                switch_source_sound_off.setChecked(true);
            }
            switch_source_sound_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        sel_item.sound = 0;
                    } else {
                        sel_item.sound = 1;
                    }

                    Function.myLog("Message switch_source_sound_off: " + isChecked);
                    Config.myDB.updateSource(sel_item);
                }
            });

            Switch switch_source_vibration_off = findViewById(R.id.switch_source_vibration_off);
            if (sel_item.vibration == 1) {
                switch_source_vibration_off.setChecked(false);
            } else {
                switch_source_vibration_off.setChecked(true);
            }
            switch_source_vibration_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        sel_item.vibration = 0;
                    } else {
                        sel_item.vibration = 1;
                    }

                    Function.myLog("Message switch_source_vibration_off: " + isChecked);
                    Config.myDB.updateSource(sel_item);
                }
            });

            Switch switch_source_notification_off = findViewById(R.id.switch_source_notification_off);
            if (sel_item.notification == 1) {
                switch_source_notification_off.setChecked(false);
            } else {
                switch_source_notification_off.setChecked(true);
            }
            switch_source_notification_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        sel_item.notification = 0;
                    } else {
                        sel_item.notification = 1;
                    }

                    Function.myLog("Message switch_source_notification_off: " + isChecked);
                    Config.myDB.updateSource(sel_item);
                }
            });

            // Unlike the switches above, this one maps directly: checked stores manual = 1.
            Switch switch_source_manual = findViewById(R.id.switch_source_manual);
            if (sel_item.manual == 1) {
                switch_source_manual.setChecked(true);
            } else {
                switch_source_manual.setChecked(false);
            }

            // With no positive refresh interval, or with auto update off in the settings, the
            // switch is forced on, dimmed to 30% alpha and made unclickable. This runs before the
            // listener exists, so sel_item.manual itself is neither changed nor saved.
            if (sel_item.refresh <= 0 || !settings_auto_update) {
                switch_source_manual.setChecked(true);
                (findViewById(R.id.layout_switch_auto_update)).setAlpha(0.3f);
                switch_source_manual.setClickable(false);

            }

            switch_source_manual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        sel_item.manual = 1;
                    } else {
                        sel_item.manual = 0;
                    }

                    Function.myLog("Message switch_source_manual: " + isChecked);
                    Config.myDB.updateSource(sel_item);

                    // After saving, background refresh scheduling is re-evaluated with the new
                    // manual flag.
                    Function.controlBackgroundRefresh(Config.activity_context);
                }
            });

        } else {
            // No usable index: leave for the main screen without building the view.
            Function.goMain();
        }
    }

    /**
     * Builds a full-width, centered dialog from the values captured in onCreate. The refresh line
     * is "24", the hour-suffix string, a slash, then the source's refresh value.
     */
    public void showMessageInfo(View view) {
        if (!Config.activity_context.isFinishing()) {
            final Dialog dialog = new Dialog(Config.activity_context, R.style.Theme_AppCompat_Light_Dialog_Alert);
            dialog.setContentView(R.layout.layout_message_info);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // Copying the current attributes first keeps the window's other settings while only
            // width, height and gravity are overridden.
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);

            TextView dialog_message_info_title = dialog.findViewById(R.id.dialog_message_info_title);
            TextView dialog_message_info_src_refresh = dialog.findViewById(R.id.dialog_message_info_src_refresh);
            TextView dialog_message_info_time_check = dialog.findViewById(R.id.dialog_message_info_time_check);
            TextView dialog_message_info_src_url = dialog.findViewById(R.id.dialog_message_info_src_url);

            dialog_message_info_title.setText(message_info_title);
            dialog_message_info_src_refresh.setText("24" + Config.activity_context.getString(R.string.text_hour_h) + "/" + message_info_src_refresh);
            dialog_message_info_time_check.setText(message_info_time_check);
            dialog_message_info_src_url.setText(message_info_src_url_or_alias);

            final Button dialog_message_info_ok = dialog.findViewById(R.id.dialog_message_info_ok);

            dialog_message_info_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * An angle of 0 returns the same instance untouched. Any other angle builds a new filtered
     * bitmap, so at 90 degrees a 1920x1080 source comes back as 1080x1920.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        if (angle == 0) {
            return source;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Opens the loaded bitmap in a zoomable view on a transparent dialog. A wider-than-tall image
     * is turned 90 degrees into portrait shape; square or tall images are shown as they are.
     * Tapping the image closes the dialog.
     */
    public void showMessageImageFullscreen(View view) {
        if (!Config.activity_context.isFinishing()) {
            if (image_bitmap != null) {
                final Dialog d = new Dialog(MessageActivity.this);
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.setContentView(R.layout.layout_image_fullscreen);

                PhotoView photoView = d.findViewById(R.id.message_image_full);
                float angle = 0;

                if (finalWidthImageFull > finalHeightImageFull) {
                    angle = 90;
                }

                photoView.setImageBitmap(RotateBitmap(image_bitmap, angle));
                photoView.setVisibility(View.VISIBLE);

                d.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

                d.findViewById(R.id.message_image_full).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });

                d.show();
            }
        }
    }

    /**
     * Opens go_link with ACTION_VIEW. When no app can handle the URI, a toast replaces the crash.
     */
    public void goLinkClick(View view) {
        Function.myLog("goLinkClick() -> " + go_link);

        try {
            Intent openUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(go_link));
            startActivity(openUrl);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(Config.activity_context,
                    Config.activity_context.getString(R.string.text_error_open_webbrowser),
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Acts only for an accepted secret and swaps between the message and key panels. In the other
     * states the layout is already fixed by onCreate, so nothing changes.
     */
    public void messageSetKeyClick(View view) {
        if (sel_item.use_secret == 1 && sel_item.secret_ok == 1) {
            if (layout_key.getVisibility() == View.GONE) {
                layout_message.setVisibility(View.GONE);
                layout_key.setVisibility(View.VISIBLE);
            } else {
                layout_message.setVisibility(View.VISIBLE);
                layout_key.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tapping the background only ever closes the config panel, never opens it.
     */
    public void messageConfigClickOnBackground(View view) {
        if (layout_message_config.getVisibility() == View.VISIBLE) {
            messageConfigShow(false);
        }
    }

    public void messageConfigShowClick(View view) {
        if (layout_message_config.getVisibility() == View.GONE) {
            messageConfigShow(true);
        } else {
            messageConfigShow(false);
        }
    }

    /**
     * Visibility is set before the animation starts, so callers see the final state at once: true
     * slides the panel up into view and false slides it down and hides it.
     */
    private void messageConfigShow(boolean action) {
        if (action) {
            Animation slide_up = AnimationUtils.loadAnimation(Config.activity_context, R.anim.slide_up);
            layout_message_config.setVisibility(View.VISIBLE);
            layout_message_config.startAnimation(slide_up);
        } else {
            Animation slide_down = AnimationUtils.loadAnimation(Config.activity_context, R.anim.slide_down);
            layout_message_config.setVisibility(View.GONE);
            layout_message_config.startAnimation(slide_down);
        }
    }

    /**
     * Saves the typed text as the source's secret and persists it. It then starts a background
     * refresh for this list index and returns to the main screen.
     */
    public void setSecretClick(View view) {
        String secret_value = edit_secret.getText().toString();

        Function.myLog("Message secret_value updated");
        sel_item.setSecret(secret_value);
        Config.myDB.updateSource(sel_item);

        Function.updateBackgroundSources(Config.activity_context, position);
        Function.goMain();
    }

    public void goCloseClick(View view) {
        Function.goMain();
    }

    /**
     * Back, like the close button, goes through Function.goMain instead of the default finish.
     */
    @Override
    public void onBackPressed() {
        Function.goMain();
    }
}
