package app.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.beautifulessentials.bebase.fragments.WelcomeFragment;

/**
 * Supplies the image views that the welcome screen's ViewSwitcher flips between.
 */
public final class WelcomeImageFactory implements ViewSwitcher.ViewFactory {
    public final WelcomeFragment fragment;

    public WelcomeImageFactory(WelcomeFragment welcomeFragment) {
        this.fragment = welcomeFragment;
    }

    @Override
    public final View makeView() {
        WelcomeFragment welcomeFragment = this.fragment;
        welcomeFragment.getClass();
        ImageView imageView = new ImageView(welcomeFragment.requireContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // -1 is MATCH_PARENT, so each image fills the switcher and CENTER_CROP trims any overflow.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        return imageView;
    }
}
