/*
 * A bottom dialog whose constructor inflates the layout, colours the cancel and submit buttons,
 * shows or hides the title bar, and stretches the window to full width. Subclasses call addWheel
 * once per column, and each wheel is styled from the shared options. A click on either button goes
 * to onClick, which calls onSubmit only for submit and then always dismisses.
 */
package com.cyveto.coplay.datepickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.datepickerview.view.WheelView;

/**
 * A bottom sheet holding a row of wheels under a cancel/submit bar. Submit calls onSubmit and
 * closes the sheet; cancel only closes it.
 */
abstract class BasePickerView extends Dialog implements View.OnClickListener {

    /**
     * Read in the constructor and in each addWheel call; changing it later does not restyle wheels
     * already added.
     */
    final PickerOptions options;
    private LinearLayout wheelsLayout;

    BasePickerView(Context context, PickerOptions options) {
        super(context, R.style.ActionSheetDialogStyle);
        this.options = options;
        // Inflated with no parent because the view becomes the dialog's content below.
        View root = LayoutInflater.from(context).inflate(R.layout.pickerview_base, null);
        wheelsLayout = (LinearLayout) root.findViewById(R.id.picker_wheels);
        TextView cancel = (TextView) root.findViewById(R.id.picker_cancel);
        TextView submit = (TextView) root.findViewById(R.id.picker_submit);
        cancel.setTextColor(options.cancelColor);
        submit.setTextColor(options.submitColor);
        cancel.setOnClickListener(this);
        submit.setOnClickListener(this);
        root.findViewById(R.id.picker_title_bar).setVisibility(options.titleBarVisible ? View.VISIBLE : View.GONE);
        setContentView(root);
        // Decides whether a touch outside the sheet closes it.
        setCanceledOnTouchOutside(options.outSideCancelable);
        Window window = getWindow();
        // The window is pinned to the bottom and its width set to match parent, so the sheet spans
        // the screen edge to edge.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Adds a wheel styled from the options, with the given label after its items.
     */
    final WheelView addWheel(String label) {
        WheelView wheel = new WheelView(getContext());
        wheel.setCyclic(options.cyclic);
        wheel.setLabel(label);
        wheel.setCenterLabel(options.centerLabel);
        wheel.setTextColorCenter(options.textColorCenter);
        wheel.setTextColorOut(options.textColorOut);
        wheel.setDividerColor(options.dividerColor);
        // With dividers off, the centre row has no lines drawn around it.
        wheel.setDividerType(options.dividerVisible ? WheelView.DividerType.FILL : WheelView.DividerType.NONE);
        // Width 0 with weight 1 shares the row equally; three wheels would each take a third.
        wheelsLayout.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    abstract void onSubmit();

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.picker_submit) {
            onSubmit();
        }
        // Runs after onSubmit, so the listener sees the wheel before the sheet closes.
        dismiss();
    }
}
