/*
 * Overrides readId to hand the parent activity a fixed numeric string.
 */
package com.elbelix.studio.fantasy.eagle;

import com.elbelix.studio.ParentActivity;

public class ThemeActivity extends ParentActivity {
    @Override
    protected String readId() {
        return "201111757";
    }
}
