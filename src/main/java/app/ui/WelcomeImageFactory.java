/*
 * Supplies the child views a ViewSwitcher asks for. Each call creates a new ImageView in the
 * fragment's context, center-cropped and sized to match its parent. The fragment must be attached
 * when this runs, because requireContext throws otherwise.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.beautifulessentials.bebase.fragments.WelcomeFragment;

public final class WelcomeImageFactory implements ViewSwitcher.ViewFactory {
    public final WelcomeFragment fragment;

    public WelcomeImageFactory(WelcomeFragment welcomeFragment) {
        this.fragment = welcomeFragment;
    }

    @Override
    public final View makeView() {
        ImageView imageView = new ImageView(this.fragment.requireContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Each image fills the switcher, and CENTER_CROP trims any overflow.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return imageView;
    }
}
