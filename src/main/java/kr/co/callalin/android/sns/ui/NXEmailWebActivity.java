package kr.co.callalin.android.sns.ui;

import kr.co.callalin.toy.android.ui.board.NXToyWebActivity;

/**
 * The e-mail sign-up's terms page ("url").
 */
public class NXEmailWebActivity extends NXToyWebActivity {
}
