package com.jalrolix.mocha.module.keeng.widget.sheet;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class KeengBottomSheetDialog extends BottomSheetDialog {
}
