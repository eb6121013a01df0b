/*
 * Intro slideshow with four layout slides. Skip and done both end it the same way: they save
 * hello_page as true, log tutorial_complete to Firebase Analytics and go to the main screen.
 * Config.activity_context and the analytics instance are set first, so these handlers and the
 * shared helpers have them.
 */
package me.refl;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.google.firebase.analytics.FirebaseAnalytics;

public class HelloActivity extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Config.activity_context = this;

        Config.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Only an app id of at least four characters after trimming is sent as the analytics user
        // id; a shorter one leaves it unset.
        if (Config.app_id.trim().length() >= 4) { Config.mFirebaseAnalytics.setUserId(Config.app_id.trim()); }

        Config.mFirebaseAnalytics.logEvent("tutorial_begin", null);

        addSlide(SampleSlide.newInstance(R.layout.hello_one));
        addSlide(SampleSlide.newInstance(R.layout.hello_two));
        addSlide(SampleSlide.newInstance(R.layout.hello_three));
        addSlide(SampleSlide.newInstance(R.layout.hello_end));

        setBarColor(Color.parseColor("#FFFFFF"));
        setSeparatorColor(Color.parseColor("#FFFFFF"));

        showSkipButton(false);      // Hide Skip button.

        setProgressButtonEnabled(true);

        // Any failure while setting the fonts is swallowed, so the buttons keep their default
        // typeface.
        try {

            setSkipTextTypeface(R.font.roboto);
            setDoneTextTypeface(R.font.roboto_bold);

        } catch (Exception e) {}

        setColorDoneText(getResources().getColor(R.color.colorBlack));
        setColorSkipButton(getResources().getColor(R.color.colorBlack));

        setIndicatorColor((getResources().getColor(R.color.colorBlue)),(getResources().getColor(R.color.colorGray)));

    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {

        super.onSkipPressed(currentFragment);

        // Saving the flag before leaving marks the intro as seen; DevActivity clears the same key.
        Function.tagSaveBool("hello_page", true);

        Config.mFirebaseAnalytics.logEvent("tutorial_complete", null);

        Function.goMain();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {

        super.onDonePressed(currentFragment);

        Function.tagSaveBool("hello_page", true);

        Config.mFirebaseAnalytics.logEvent("tutorial_complete", null);

        Function.goMain();
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);

    }
}
