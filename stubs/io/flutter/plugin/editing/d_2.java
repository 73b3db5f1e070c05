// Stand-in for the engine's input connection: edits d, described by e, and moves the selection on arrow keys.
package io.flutter.plugin.editing;

import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;

public class d_2 extends BaseInputConnection {
    public final SpannableStringBuilder d;
    public final EditorInfo e;
    /** The last editor action performed; with no Dart framework it is kept here, -1 for none. */
    public int lastEditorAction = -1;

    public d_2(View view, EditorInfo e, SpannableStringBuilder d) {
        super(view, true);
        this.e = e;
        this.d = d;
    }

    @Override
    public Editable getEditable() {
        return d;
    }

    @Override
    public boolean performEditorAction(int actionCode) {
        lastEditorAction = actionCode;
        return true;
    }

    /**
     * Moves the selection's moving end one character left or right; with shift the selection is
     * extended, without it collapses (a range collapses to its edge on that side). Returns whether
     * the selection changed.
     */
    public boolean d(boolean left, boolean shift) {
        int start = Selection.getSelectionStart(d);
        int end = Selection.getSelectionEnd(d);
        if (start < 0 || end < 0) {
            return false;
        }
        int target = left ? TextUtils.getOffsetBefore(d, end) : TextUtils.getOffsetAfter(d, end);
        if (shift) {
            return select(start, target);
        }
        if (start != end) {
            target = left ? Math.min(start, end) : Math.max(start, end);
        }
        return select(target, target);
    }

    /**
     * Moves the selection's moving end to the same column of the line above or below (lines end at
     * '\n'); from the first line up goes to 0, from the last line down to the end. With shift the
     * selection is extended, without it collapses. Returns whether the selection changed.
     */
    public boolean e(boolean up, boolean shift) {
        int start = Selection.getSelectionStart(d);
        int end = Selection.getSelectionEnd(d);
        if (start < 0 || end < 0) {
            return false;
        }
        String text = d.toString();
        int lineStart = text.lastIndexOf('\n', end - 1) + 1;
        int column = end - lineStart;
        int target;
        if (up) {
            if (lineStart == 0) {
                target = 0;
            } else {
                int previousStart = text.lastIndexOf('\n', lineStart - 2) + 1;
                target = Math.min(previousStart + column, lineStart - 1);
            }
        } else {
            int lineEnd = text.indexOf('\n', end);
            if (lineEnd < 0) {
                target = text.length();
            } else {
                int nextEnd = text.indexOf('\n', lineEnd + 1);
                target = Math.min(lineEnd + 1 + column, nextEnd < 0 ? text.length() : nextEnd);
            }
        }
        return select(shift ? start : target, target);
    }

    private boolean select(int start, int end) {
        boolean changed = start != Selection.getSelectionStart(d) || end != Selection.getSelectionEnd(d);
        Selection.setSelection(d, start, end);
        return changed;
    }
}
