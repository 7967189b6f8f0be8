/*
 * Decides what happens when the user backs out of card capture. Without the feedback switch on and
 * at least one option, it hands straight back to the activity. Otherwise it shows a non-cancelable
 * dialog of checkbox options in a two-column grid. setFeedbacks should run before handleExit,
 * which reads the switch and list it stores. The left button traces a continue event and resumes
 * capture, while the right button traces the checked option positions and exits; both events carry
 * the collectType that handleExit saved.
 */
package com.didi.safety.god.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.gridlayout.widget.GridLayout;

import com.didi.safety.god.R;
import com.didi.safety.god.http.SafetyTraceEventHandler;
import com.didi.safety.god.util.LogUtils;
import com.didi.safety.god.util.ResUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExitHandler {
    /**
     * Marker text for padding entries; entries equal to it are still inflated but made invisible
     * so they only hold a grid cell.
     */
    private static final String DUMMY_VIEW = "dummy_view";
    private CardDetectionActivity activity;
    // 错误原因反馈开关
    private boolean feedbackSwitch;
    // 退出时错误原因反馈选项
    private List<String> options;
    // 采集类型，仅用于记录日志
    private String collectType;

    ExitHandler(CardDetectionActivity activity) {
        this.activity = activity;
    }

    /**
     * Copies the array into a fresh list, so padding added later never touches the caller's array;
     * a null array leaves an empty list, which makes handleExit skip the dialog. A later call
     * replaces any earlier list, padding included.
     */
    void setFeedbacks(boolean feedbackSwitch, String[] options) {
        this.feedbackSwitch = feedbackSwitch;
        this.options = new ArrayList<>();
        LogUtils.d("setFeedbacks switch===" + feedbackSwitch + ", options=" + Arrays.toString(options));
        if (options != null) {
            this.options.addAll(Arrays.asList(options));
        }
    }


    void handleExit(String collectType) {
        this.collectType = collectType;

        // 退出弹窗开关 & 有配置弹窗，否则直接执行返回操作
        boolean showDialog = feedbackSwitch && options != null && options.size() > 0;
        // Also covers handleExit running before setFeedbacks, when options is still null.
        if (!showDialog) {
            activity.handleBackPressed();
            return;
        }

        // 显示退出弹窗
        showFeedbackExitDialog();
    }


    /**
     * 显示退出反馈弹窗
     */
    private void showFeedbackExitDialog() {
        LayoutInflater inflater = activity.getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.FEEDBACK_DIALOG);
        builder.setView(R.layout.safety_god_feedback_dialog_context).setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        final GridLayout gridLayout = dialog.findViewById(R.id.grid_layout);

        // 左侧按钮 → 关闭弹窗 + 继续拍摄
        dialog.findViewById(R.id.dialog_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                logContinueShootEvent();
                activity.backDismiss();
            }
        });

        // 右侧按钮 → 关闭弹窗 + 退出采集流程
        // 至少勾选一个才可使用
        final Button rightBtn = dialog.findViewById(R.id.dialog_right_btn);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                logFeedbackOptions(gridLayout);
                // 退出采集流程
                activity.backConfirm();
            }
        });

        // 填充gridLayout各个item
        int count = this.options.size();
        int column = 2;
        LogUtils.d("original count===" + count + ", column=" + column);
        // 数量少于列数时，用dummy view补足
        if (count < column) {
            LogUtils.d("count < column case, fill with extra dummy view...");
            // Padding is appended to the stored list itself and stays there, e.g. one option gets
            // one dummy, giving count 2 and a single row; a later dialog already has count 2 and
            // adds none.
            int fillas = column - count;
            for (int i = 0; i < fillas; i++) {
                this.options.add(DUMMY_VIEW);
            }
            count = this.options.size();
        }
        // Rounds up so a half-filled last row still gets a row, e.g. 5 options give ceil(2.5) = 3
        // rows.
        int row = (int) Math.ceil(count * 1.0f / column);
        gridLayout.setRowCount(row);
        gridLayout.setColumnCount(column);
        LogUtils.d("feedback dialog options count===" + count + ", row=" + row + ", column=" + column);

        int col_divide_margin = ResUtils.dp2px(10);
        for (int i = 0, size = count; i < size; i++) {
            // 动态构建CheckBox
            CheckBox cb = (CheckBox) inflater.inflate(R.layout.safety_god_feedback_dialog_option_view, gridLayout, false);
            String text = this.options.get(i);
            cb.setText(text);
            if (DUMMY_VIEW.equals(text)) {
                cb.setVisibility(View.INVISIBLE);
            }

            // check状态变化时更新右侧按钮可用状态
            // 查询所有checkbox的状态，只要有一个选中，就返回true
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The exit button is disabled only when no box in the grid, the changed one
                    // included, is checked.
                    rightBtn.setEnabled(isChecked || atLeastOneCheckboxChecked(gridLayout));
                }
            });

            // 动态设置布局
            GridLayout.Spec rowSpec = GridLayout.spec(i / column, 1f);
            GridLayout.Spec colSpec = GridLayout.spec(i % column, 1f);
            GridLayout.LayoutParams params = (GridLayout.LayoutParams) cb.getLayoutParams();
            params.rowSpec = rowSpec;
            params.columnSpec = colSpec;
            // Left-column cells (even i) get a right margin and cells from the second row on get a
            // top margin, giving 10dp gaps between neighbours.
            if ((i + 1) % 2 != 0) {
                params.rightMargin = col_divide_margin;
            }
            if (i >= 2) {
                params.topMargin = col_divide_margin;
            }

            gridLayout.addView(cb, params);
        }
    }


    // 退出时点击 → 继续拍摄
    private void logContinueShootEvent() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("cmd", "CONTINUESHOOT");
        properties.put("collectType", collectType);
        SafetyTraceEventHandler.trace(properties);
    }

    // 退出时点击 → 提交&退出
    private void logFeedbackOptions(GridLayout gridLayout) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("cmd", "SUBMITQUIT");
        properties.put("collectType", collectType);

        // 统计选中的选项，按照序号记录
        int count = gridLayout.getChildCount();
        StringBuilder sb = new StringBuilder();
        // Records child index + 1 in the order options were added, e.g. first and third checked
        // gives "1,3," with a trailing comma; nothing checked gives an empty string.
        for (int i = 0; i < count; i++) {
            CheckBox cb = (CheckBox) gridLayout.getChildAt(i);
            if (cb.isChecked()) {
                sb.append(i + 1).append(",");
            }
        }
        properties.put("errMsg", sb.toString());

        SafetyTraceEventHandler.trace(properties);
    }


    /**
     * Casts every child to CheckBox, so the grid must hold only the inflated option views.
     */
    private boolean atLeastOneCheckboxChecked(GridLayout gridLayout) {
        int count = gridLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            CheckBox cb = (CheckBox) gridLayout.getChildAt(i);
            if (cb.isChecked()) {
                return true;
            }
        }
        return false;
    }
}
