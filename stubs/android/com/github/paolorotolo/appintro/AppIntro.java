/*
 * Stand-in for the AppIntro slide activity: the served 4.1.0 is built on the old support library.
 * Slides are shown one after another above a bar with Skip, a dot for each slide and Next / Done.
 */
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private int current = 0;
    private int indicatorSelected = 0xFF000000, indicatorUnselected = 0xFF999999;
    private FrameLayout pager;
    private LinearLayout bar, dots;
    private View separator;
    private Button skip, next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Slides are swapped by replacing a fragment in this plain container and only the Next
        // button moves on, so unlike the library's ViewPager-based intro there is no swiping
        // between slides.
        pager = new FrameLayout(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new LinearLayout.LayoutParams(-1, 0, 1));
        separator = new View(this);
        root.addView(separator, new LinearLayout.LayoutParams(-1, 2));
        bar = new LinearLayout(this);
        skip = new Button(this);
        skip.setText("Skip");
        skip.setOnClickListener(v -> onSkipPressed(slides.get(current)));
        dots = new LinearLayout(this);
        dots.setGravity(android.view.Gravity.CENTER);
        next = new Button(this);
        next.setText("Next");
        next.setOnClickListener(v -> {
            if (current == slides.size() - 1) onDonePressed(slides.get(current));
            else showSlide(current + 1);
        });
        bar.addView(skip, new LinearLayout.LayoutParams(-2, -2));
        bar.addView(dots, new LinearLayout.LayoutParams(0, -1, 1));
        bar.addView(next, new LinearLayout.LayoutParams(-2, -2));
        root.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        View dot = new View(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(16, 16);
        params.setMargins(6, 0, 6, 0);
        dots.addView(dot, params);
        if (slides.size() == 1) showSlide(0);
        else updateBar();
    }

    private void showSlide(int position) {
        Fragment old = slides.get(current);
        current = position;
        getSupportFragmentManager().beginTransaction().replace(pager.getId(), slides.get(position)).commit();
        updateBar();
        if (old != slides.get(position)) onSlideChanged(old, slides.get(position));
    }

    private void updateBar() {
        next.setText(current == slides.size() - 1 ? "Done" : "Next");
        for (int i = 0; i < dots.getChildCount(); i++) {
            dots.getChildAt(i).setBackgroundColor(i == current ? indicatorSelected : indicatorUnselected);
        }
    }

    public void setBarColor(int color) {
        bar.setBackgroundColor(color);
    }

    public void setSeparatorColor(int color) {
        separator.setBackgroundColor(color);
    }

    public void showSkipButton(boolean show) {
        skip.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setProgressButtonEnabled(boolean enabled) {
        next.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSkipTextTypeface(int fontId) {
        skip.setTypeface(ResourcesCompat.getFont(this, fontId));
    }

    public void setDoneTextTypeface(int fontId) {
        next.setTypeface(ResourcesCompat.getFont(this, fontId));
    }

    public void setColorDoneText(int color) {
        next.setTextColor(color);
    }

    public void setColorSkipButton(int color) {
        skip.setTextColor(color);
    }

    public void setIndicatorColor(int selected, int unselected) {
        indicatorSelected = selected;
        indicatorUnselected = unselected;
        updateBar();
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }
}
