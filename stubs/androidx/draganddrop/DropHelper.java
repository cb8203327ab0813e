/*
 * Stand-in for androidx.draganddrop.DropHelper, which no registry here serves. It has only the
 * members the launcher calls: the view accepts drags whose MIME types match, shows a highlight
 * while a drag is over it, and hands a drop to the listener as a ContentInfoCompat.
 */
package androidx.draganddrop;

import android.app.Activity;
import android.content.ClipDescription;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.DragEvent;
import android.view.View;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;

public final class DropHelper {

    private DropHelper() {
    }

    public static void configureView(final Activity activity, final View dropTarget, final String[] mimeTypes,
                                     Options options, final OnReceiveContentListener listener) {
        final GradientDrawable highlight = new GradientDrawable();
        highlight.setStroke(8, options.highlightColor);
        highlight.setCornerRadius(options.highlightCornerRadiusPx);
        final Drawable original = dropTarget.getForeground();
        dropTarget.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent event) {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        return matches(event.getClipDescription());
                    case DragEvent.ACTION_DRAG_ENTERED:
                        view.setForeground(highlight);
                        return true;
                    case DragEvent.ACTION_DROP:
                        view.setForeground(original);
                        activity.requestDragAndDropPermissions(event);
                        listener.onReceiveContent(view, new ContentInfoCompat.Builder(event.getClipData(),
                                ContentInfoCompat.SOURCE_DRAG_AND_DROP).build());
                        return true;
                    case DragEvent.ACTION_DRAG_EXITED:
                    case DragEvent.ACTION_DRAG_ENDED:
                        view.setForeground(original);
                        return true;
                    default:
                        return true;
                }
            }

            private boolean matches(ClipDescription description) {
                for (String mimeType : mimeTypes) {
                    if (description.hasMimeType(mimeType)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public static final class Options {
        final int highlightColor;
        final int highlightCornerRadiusPx;

        Options(int highlightColor, int highlightCornerRadiusPx) {
            this.highlightColor = highlightColor;
            this.highlightCornerRadiusPx = highlightCornerRadiusPx;
        }

        public static final class Builder {
            /**
             * Unset, the colour stays 0 here and the highlight outline is transparent, whereas the
             * library's DropHelper takes a default colour from the theme.
             */
            private int highlightColor;
            private int highlightCornerRadiusPx;

            public Builder setHighlightColor(int highlightColor) {
                this.highlightColor = highlightColor;
                return this;
            }

            public Builder setHighlightCornerRadiusPx(int highlightCornerRadiusPx) {
                this.highlightCornerRadiusPx = highlightCornerRadiusPx;
                return this;
            }

            public Options build() {
                return new Options(highlightColor, highlightCornerRadiusPx);
            }
        }
    }
}
