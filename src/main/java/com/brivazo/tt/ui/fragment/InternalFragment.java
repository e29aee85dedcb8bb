/*
 * Hosts a three-tab screen for missions, logs and approvals, plus a drop-down menu for creating
 * new items. The first onCreateView connects to the IM service, registers with EventBus, inflates
 * the layout once and runs initRes. initRes builds the menu data, then the popup window, then the
 * views and child fragments, and that order must be kept. Tab clicks go through onClick to
 * replace, which swaps the child fragment in R.id.fragment with a slide animation. replace uses
 * changeTabState to recolour the tab labels and move the indicator. oldTabIndex and newTabIndex
 * are kept between clicks to choose the slide direction.
 */
package com.brivazo.tt.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brivazo.tt.R;
import com.brivazo.tt.imservice.event.UserInfoEvent;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.imservice.support.IMServiceConnector;
import com.brivazo.tt.ui.activity.NewApprovalActivity;
import com.brivazo.tt.ui.activity.NewLogActivity;
import com.brivazo.tt.ui.activity.NewMissionActivity;
import com.brivazo.tt.ui.base.TTBaseFragment;
import com.brivazo.tt.utils.VocieAnswersUtil.TabIndex;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 内网界面，包含任务日志审批
 */
public class InternalFragment extends TTBaseFragment implements View.OnClickListener {
    private static final String TAG = "InternalFragment";

    /**
     * Inflated once and reused across onCreateView calls, so the tab state and child fragments
     * survive view recreation.
     */
    private View curView = null;
    /**
     * Indexed by the TabIndex constants, so the order of the adds in initView must match
     * TAB_MISSION, TAB_LOG and TAB_APPROVAL.
     */
    private List<Fragment> fragmentArry;
    private FragmentManager manager;
    private FragmentTransaction transaction;

    private TextView tabMission;
    private TextView tabLog;
    private TextView tabApproval;

    private View v_1, v_2, v_3;
    /**
     * ARGB colours: the selected tab's label is drawn in the pressed colour and every other label
     * in the normal colour.
     */
    private int tabPressedColor = 0xff1291ff;
    private int tabNormalColor = 0xff000000;
    /**
     * Both start on the mission tab because initView adds the mission fragment first, without
     * going through replace.
     */
    private int oldTabIndex = TabIndex.TAB_MISSION;
    private int newTabIndex = TabIndex.TAB_MISSION;

    private ListView lvPopupList;
    /**
     * One map per popup row, each holding its label under "key", the column the SimpleAdapter
     * binds. Row positions are matched by the item click switch in iniPopupWindow.
     */
    private List<Map<String, String>> newList;
    private PopupWindow pwMyPopWindow;
    // 数字改变，可以控制popupwindow可见条目数
    private int NUM_OF_VISIBLE_LIST_ROWS = 7;

    /**
     * 依赖的服务连接
     */
    private IMServiceConnector imServiceConnector = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            // Nothing is read from the service until the view exists.
            if (curView == null) {
                return;
            }
            IMService imService = imServiceConnector.getIMService();
            if (imService == null) {
                //nothing
            } else {
                // Readiness is only logged here; nothing waits for or reloads the contact data.
                if (!imService.getContactManager().isUserDataReady()) {
                    logger.i("detail#contact data are not ready");
                }
            }


        }

        @Override
        public void onServiceDisconnected() {
        }
    };

    /**
     * 初始化
     * 1.服务连接
     * 2.相关事件监听
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imServiceConnector.connect(getActivity());
        // onCreateView can run again for the same instance while onDestroy runs only once, and
        // EventBus refuses a second registration of the same subscriber, so it is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // A reused view may still be attached to the container from the previous view, and a view
        // can have only one parent, so it is detached before being returned again.
        if (curView != null) {
            if (curView.getParent() != null) {
                ((ViewGroup) curView.getParent()).removeView(curView);
            }
        } else {
            curView = inflater.inflate(R.layout.tt_fragment_work, topContentView);
            initRes();
        }
        return curView;
    }

    /**
     * 1.初始化资源
     * 2.设置监听
     */
    private void initRes() {
        // The title is set even though the top bar is hidden on the next line.
        setTopTitle(getActivity().getString(R.string.main_innernet));

        hideTopBar();

        // 数据
        initData();

        // mypopupwindow
        iniPopupWindow();

        // view初始化
        initView();
    }

    /**
     * Builds the seven popup rows in a fixed order: task, daily log, weekly report, monthly
     * report, general approval, leave approval and expense approval. Positions 0 to 6 in
     * onItemClick depend on this order, so adding or reordering rows means changing both places.
     */
    private void initData() {
        newList = new ArrayList<>();
        Map<String, String> taskItem = new HashMap<>();
        taskItem.put("key", "发任务");
        newList.add(taskItem);

        Map<String, String> dailyLogItem = new HashMap<>();
        dailyLogItem.put("key", "发日志");
        newList.add(dailyLogItem);

        Map<String, String> weeklyLogItem = new HashMap<>();
        weeklyLogItem.put("key", "发周报");
        newList.add(weeklyLogItem);

        Map<String, String> monthlyLogItem = new HashMap<>();
        monthlyLogItem.put("key", "发月报");
        newList.add(monthlyLogItem);

        Map<String, String> generalApprovalItem = new HashMap<>();
        generalApprovalItem.put("key", "发普通审批");
        newList.add(generalApprovalItem);

        Map<String, String> leaveApprovalItem = new HashMap<>();
        leaveApprovalItem.put("key", "发假期审批");
        newList.add(leaveApprovalItem);

        Map<String, String> expenseApprovalItem = new HashMap<>();
        expenseApprovalItem.put("key", "发报销审批");
        newList.add(expenseApprovalItem);

    }

    /**
     * 初始化控件
     */
    private void initView() {
        tabMission = (TextView) curView.findViewById(R.id.tab_mission);
        tabLog = (TextView) curView.findViewById(R.id.tab_log);
        tabApproval = (TextView) curView.findViewById(R.id.tab_approval);
        v_1 = curView.findViewById(R.id.view_1);
        v_2 = curView.findViewById(R.id.view_2);
        v_3 = curView.findViewById(R.id.view_3);

        // The new button toggles the popup; pwMyPopWindow is already built because initRes runs
        // iniPopupWindow before initView.
        curView.findViewById(R.id.iv_newbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pwMyPopWindow.isShowing()) {
                    pwMyPopWindow.dismiss();
                } else {
                    pwMyPopWindow.showAsDropDown(v);
                }
            }
        });

        tabMission.setOnClickListener(this);
        tabLog.setOnClickListener(this);
        tabApproval.setOnClickListener(this);

        fragmentArry = new ArrayList<>();
        fragmentArry.add(new MissionFragment());
        fragmentArry.add(new LogFragment());
        fragmentArry.add(new ApprovalFragment());

        // A child fragment manager ties the tab fragments to this fragment's lifecycle rather than
        // to the activity's.
        manager = getChildFragmentManager();
        transaction = manager.beginTransaction();
        // The first fragment is added directly, so the tab colours and indicator keep their layout
        // defaults until a tab is clicked.
        transaction.add(R.id.fragment, fragmentArry.get(TabIndex.TAB_MISSION));
        transaction.commit();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the connect and register in onCreateView.
        imServiceConnector.disconnect(getActivity());
        EventBus.getDefault().unregister(this);


    }


    /**
     * Subscriber method picked up by EventBus by its name and run on the main thread. It takes no
     * action for any UserInfoEvent value.
     */
    public void onEventMainThread(UserInfoEvent event) {
        switch (event) {
            case USER_INFO_OK:
                break;
        }
    }


    @Override
    protected void initHandler() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_mission:
                replace(R.id.fragment, fragmentArry.get(TabIndex.TAB_MISSION), TabIndex.TAB_MISSION);
                break;

            case R.id.tab_log:
                replace(R.id.fragment, fragmentArry.get(TabIndex.TAB_LOG), TabIndex.TAB_LOG);
                break;

            case R.id.tab_approval:
                replace(R.id.fragment, fragmentArry.get(TabIndex.TAB_APPROVAL), TabIndex.TAB_APPROVAL);
                break;

            default:
                break;
        }
    }


    /**
     * Clicking the tab that is already shown does nothing, because its fragment is still added.
     * Otherwise the current index becomes the old one, the new index is set by changeTabState, and
     * the new fragment replaces whatever is in contentId.
     */
    private void replace(int contentId, Fragment fragment, int index) {
        if (!fragment.isAdded()) {
            oldTabIndex = newTabIndex;
            changeTabState(index);

            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();


            // Moving to a higher tab index uses the right-enter/left-exit pair. Moving to a lower
            // one uses the mirrored pair, so the slide follows the tab order.
            if (newTabIndex > oldTabIndex) {
                fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
            } else {
                fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit);
            }
            fragmentTransaction.replace(contentId, fragment).commit();
        }
    }


    /**
     * Sets newTabIndex before updating the views, which replace relies on when it compares it with
     * oldTabIndex. An index outside the three tabs still updates newTabIndex but leaves colours
     * and indicators unchanged.
     */
    private void changeTabState(int index) {
        newTabIndex = index;
        switch (index) {
            case TabIndex.TAB_MISSION:
                tabLog.setTextColor(tabNormalColor);
                tabMission.setTextColor(tabPressedColor);
                tabApproval.setTextColor(tabNormalColor);

                v_1.setVisibility(View.VISIBLE);
                v_2.setVisibility(View.INVISIBLE);
                v_3.setVisibility(View.INVISIBLE);
                break;

            case TabIndex.TAB_LOG:
                tabLog.setTextColor(tabPressedColor);
                tabMission.setTextColor(tabNormalColor);
                tabApproval.setTextColor(tabNormalColor);

                v_1.setVisibility(View.INVISIBLE);
                v_2.setVisibility(View.VISIBLE);
                v_3.setVisibility(View.INVISIBLE);
                break;

            case TabIndex.TAB_APPROVAL:
                tabLog.setTextColor(tabNormalColor);
                tabMission.setTextColor(tabNormalColor);
                tabApproval.setTextColor(tabPressedColor);

                v_1.setVisibility(View.INVISIBLE);
                v_2.setVisibility(View.INVISIBLE);
                v_3.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Builds the drop-down once from newList, which must already be filled by initData. Each row
     * starts an activity and then closes the popup.
     */
    private void iniPopupWindow() {

        View contentView = ((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.task_detail_popupwindow, null);

        lvPopupList = (ListView) contentView.findViewById(R.id.lv_popup_list);

        pwMyPopWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        pwMyPopWindow.setFocusable(true);
        lvPopupList.setAdapter(new SimpleAdapter(getActivity(), newList, R.layout.list_item_popupwindow, new String[]{"key"}, new int[]{R.id.tv_list_item}));

        lvPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Row 0 opens the new-mission screen with no extras. Rows 1 to 3 open
                        // NewLogActivity and rows 4 to 6 open NewApprovalActivity, each with
                        // "type" 1, 2 or 3 in the same order as the labels.
                        Intent taskIntent = new Intent(getActivity(), NewMissionActivity.class);
                        startActivity(taskIntent);
                        break;

                    case 1:
                        Intent dailyLogIntent = new Intent(getActivity(), NewLogActivity.class);
                        dailyLogIntent.putExtra("type", 1);
                        startActivity(dailyLogIntent);
                        break;

                    case 2:
                        Intent weeklyLogIntent = new Intent(getActivity(), NewLogActivity.class);
                        weeklyLogIntent.putExtra("type", 2);
                        startActivity(weeklyLogIntent);
                        break;

                    case 3:
                        Intent monthlyLogIntent = new Intent(getActivity(), NewLogActivity.class);
                        monthlyLogIntent.putExtra("type", 3);
                        startActivity(monthlyLogIntent);
                        break;

                    case 4:
                        Intent generalApprovalIntent = new Intent(getActivity(), NewApprovalActivity.class);
                        generalApprovalIntent.putExtra("type", 1);
                        startActivity(generalApprovalIntent);
                        break;

                    case 5:
                        Intent leaveApprovalIntent = new Intent(getActivity(), NewApprovalActivity.class);
                        leaveApprovalIntent.putExtra("type", 2);
                        startActivity(leaveApprovalIntent);
                        break;

                    case 6:
                        Intent expenseApprovalIntent = new Intent(getActivity(), NewApprovalActivity.class);
                        expenseApprovalIntent.putExtra("type", 3);
                        startActivity(expenseApprovalIntent);
                        break;
                }
                // Runs for every position, so the popup closes even for a row with no case.
                pwMyPopWindow.dismiss();
            }
        });

        // Measuring with UNSPECIFIED gives the list's natural size without a parent, since the
        // popup is not yet shown.
        lvPopupList.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        pwMyPopWindow.setWidth(lvPopupList.getMeasuredWidth());
        // The height is (measured list height + 10) times NUM_OF_VISIBLE_LIST_ROWS; for example a
        // measured height of 50 gives (50 + 10) × 7 = 420 pixels.
        pwMyPopWindow.setHeight((lvPopupList.getMeasuredHeight() + 10) * NUM_OF_VISIBLE_LIST_ROWS);

        pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_popuwindow));
        // 要为popWindow设置一个背景才有效
        // 设置popupWindow以外部分可点击
        pwMyPopWindow.setOutsideTouchable(true);

    }

}
