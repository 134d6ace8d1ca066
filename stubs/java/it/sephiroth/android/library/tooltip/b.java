// Stand-in for the sephiroth tooltip library, under the names the JourneyPlanner, NearMe,
// NearestMetro and Offers fragments call. The library can't be had here; this is a small working
// tooltip: a styled text shown over the activity below its anchor, closed by a touch (as its close
// policy says) or when its time is up, and then reported to its callback.
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class b {
    private b() {
    }

    // Callback: a(f, fromUser, containsTouch) is called when the tooltip closes. The other three are
    // implemented by the callers with empty bodies; this tooltip has no event for them.
    public interface c {
        void a(f tooltip);

        void b(f tooltip);

        void c(f tooltip);

        void a(f tooltip, boolean fromUser, boolean containsTouch);
    }

    // Side of the anchor the tooltip is shown on.
    public enum e {
        BOTTOM
    }

    // Close policy: which touches close the tooltip.
    public static final class d {
        // A touch inside or outside the tooltip closes it.
        public static final d g = new d(true, true);

        final boolean closesOnInside;
        final boolean closesOnOutside;

        private d(boolean closesOnInside, boolean closesOnOutside) {
            this.closesOnInside = closesOnInside;
            this.closesOnOutside = closesOnOutside;
        }
    }

    // Animation: the tooltip fades in over this many milliseconds.
    public static final class a_2 {
        public static final a_2 e = new a_2(300);

        final long fadeMillis;

        private a_2(long fadeMillis) {
            this.fadeMillis = fadeMillis;
        }
    }

    // Spec builder; every setter returns it, and a() finishes it.
    public static final class b_2 {
        View anchor;
        d policy;
        long hideAfterMillis;
        String text;
        int styleResource;
        int maxWidth;
        c callback;
        a_2 animation;

        public b_2 a(View anchor, e side) {
            this.anchor = anchor;
            return this;
        }

        // Close policy, and the time after which the tooltip closes by itself (0: never).
        public b_2 a(d policy, long hideAfterMillis) {
            this.policy = policy;
            this.hideAfterMillis = hideAfterMillis;
            return this;
        }

        public b_2 a(String text) {
            this.text = text;
            return this;
        }

        // The style of the tooltip's text view.
        public b_2 a(int styleResource) {
            this.styleResource = styleResource;
            return this;
        }

        // The callers pass true here and 2000 to a(long); what the original does with them doesn't
        // show from the callers, so this tooltip ignores both.
        public b_2 a(boolean option) {
            return this;
        }

        public b_2 a(long millis) {
            return this;
        }

        public b_2 b(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public b_2 a(c callback) {
            this.callback = callback;
            return this;
        }

        public b_2 a(a_2 animation) {
            this.animation = animation;
            return this;
        }

        public b_2 a() {
            return this;
        }
    }

    public static f a(Context context, b_2 spec) {
        return new f(context, spec);
    }

    // The tooltip; a() shows it.
    public static final class f {
        private final Activity activity;
        private final b_2 spec;
        private final TextView text;
        private final FrameLayout overlay;
        private final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                close(false, false);
            }
        };
        private boolean showing;

        f(Context context, b_2 spec) {
            this.spec = spec;
            while (!(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            activity = (Activity) context;
            text = new TextView(activity, null, 0, spec.styleResource);
            text.setText(spec.text);
            if (spec.maxWidth > 0) {
                text.setMaxWidth(spec.maxWidth);
            }
            overlay = new FrameLayout(activity) {
                @Override
                protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                    super.onLayout(changed, left, top, right, bottom);
                    place();
                }

                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        float x = event.getX() - text.getX();
                        float y = event.getY() - text.getY();
                        boolean inside = x >= 0 && y >= 0 && x < text.getWidth() && y < text.getHeight();
                        if (inside ? spec.policy.closesOnInside : spec.policy.closesOnOutside) {
                            close(true, inside);
                        }
                    }
                    return true;
                }
            };
            overlay.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }

        public void a() {
            if (showing) {
                return;
            }
            showing = true;
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (spec.animation != null) {
                text.setAlpha(0f);
                text.animate().alpha(1f).setDuration(spec.animation.fadeMillis);
            }
            if (spec.hideAfterMillis > 0) {
                overlay.postDelayed(timeout, spec.hideAfterMillis);
            }
            // Like the library's tooltip, it closes (not by the user) when its anchor leaves the
            // window, e.g. when the anchor's fragment is replaced.
            spec.anchor.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    close(false, false);
                }
            });
        }

        // Centres the text below the anchor (the only side the callers use), within the overlay.
        private void place() {
            int[] anchorAt = new int[2];
            int[] overlayAt = new int[2];
            spec.anchor.getLocationInWindow(anchorAt);
            overlay.getLocationInWindow(overlayAt);
            float x = anchorAt[0] - overlayAt[0] + (spec.anchor.getWidth() - text.getWidth()) / 2f;
            text.setTranslationX(Math.max(0, Math.min(x, overlay.getWidth() - text.getWidth())));
            text.setTranslationY(anchorAt[1] - overlayAt[1] + spec.anchor.getHeight());
        }

        private void close(boolean fromUser, boolean containsTouch) {
            if (!showing) {
                return;
            }
            showing = false;
            overlay.removeCallbacks(timeout);
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            if (spec.callback != null) {
                spec.callback.a(this, fromUser, containsTouch);
            }
        }
    }
}
