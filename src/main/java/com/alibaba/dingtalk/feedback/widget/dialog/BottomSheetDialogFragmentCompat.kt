package com.alibaba.dingtalk.feedback.widget.dialog

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The bottom-sheet dialog fragment the feedback containers build on.
 */
open class BottomSheetDialogFragmentCompat : BottomSheetDialogFragment()
