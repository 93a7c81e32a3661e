/*
 * A pie view that adds nothing to FundFormPieView and can be inflated from XML through its
 * two-argument constructor.
 */
package com.lormevio.ui.customview;

import android.content.Context;
import android.util.AttributeSet;

public class CarInsuranceFormView extends FundFormPieView {
    public CarInsuranceFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
