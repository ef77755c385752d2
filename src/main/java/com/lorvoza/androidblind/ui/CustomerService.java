/*
 * Builds a fixed customer-service menu in a themed list and reacts to three of its entries. One
 * opens a notice text page, one offers a background colour choice, and one asks the user to
 * confirm clearing the registration. onItemClick picks the action by position. showDialog hands
 * ids 1 and 2 to onCreateDialog, and the dialog buttons are served by separate listener classes
 * that receive this activity.
 */
package com.lorvoza.androidblind.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvoza.androidblind.BasicActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.adapter.ThemedArrayAdapter;
import com.lorvoza.androidblind.helper.NavHelper;

import java.util.ArrayList;
import java.util.List;

public class CustomerService extends BasicActivity implements AdapterView.OnItemClickListener {
    ListView listView;
    private List menuItems;
    ThemedArrayAdapter adapter;

    // Tells all open activities to finish, then clears the stored registration.
    static void exitAndClearRegistration(CustomerService service) {
        service.sendBroadcast(new Intent("com.lorvoza.broadcast.finish"));
        LorvozaApplication.getInstance().reset();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Entry order matters: onItemClick acts on positions 4, 5 and 6, so inserting or moving an
        // entry changes which label triggers each action.
        menuItems = new ArrayList();
        menuItems.add(getResources().getString(R.string.cust_srv_7));
        menuItems.add(getResources().getString(R.string.cust_srv_1));
        // The third and fourth entries append a runtime value to their labels: the application's
        // setting 18 and the sys_ver string.
        menuItems.add(getResources().getString(R.string.cust_srv_2) + LorvozaApplication.getInstance().getSettings().getValue(18));
        menuItems.add(getResources().getString(R.string.cust_srv_3) + getResources().getString(R.string.sys_ver));
        menuItems.add(getResources().getString(R.string.cust_srv_4));
        menuItems.add(getResources().getString(R.string.cust_srv_5));
        menuItems.add(getResources().getString(R.string.cust_srv_6));
        adapter = new ThemedArrayAdapter(this, R.layout.simple_list_item, menuItems);
        adapter.setTextMode(LorvozaApplication.getInstance().getThemeIndex());
        listView = new ListView(this);
        listView.setBackgroundColor(NavHelper.currentThemeColor());
        listView.setCacheColorHint(0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        super.initActivity(savedInstanceState, listView);
        leftButton.setVisibility(View.GONE);
        // The left button is hidden, so only the right button responds, through a listener that
        // receives this activity.
        rightButton.setOnClickListener(new CustomerServiceConfirmListener(this));
        setTitleText(getResources().getString(R.string.customer_srv));
        setTitle(getResources().getString(R.string.customer_srv));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 1:
                dialog = new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage(R.string.clear_reg)
                        .setPositiveButton(R.string.btn_Confirm, new CustomerServiceLogoutListener(this))
                        .setNegativeButton(R.string.btn_Cancel, new CustomerServiceCancelListener(this)).create();
                break;
            case 2:
                // The items come from R.array.bg_setting, and CustomerServiceClickListener handles
                // the chosen item.
                dialog = new AlertDialog.Builder(this).setTitle("请选择背景色").setItems(R.array.bg_setting, new CustomerServiceClickListener(this)).create();
                break;
            // Ids other than 1 and 2 fall back to the base activity's dialogs.
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public void onItemClick(AdapterView l, View v, int position, long id) {
        // Position 4 starts TextActivity with the notice text under the "extras" key. Positions 0
        // to 3 have no click action.
        if (position == 4) {
            Intent intent = new Intent();
            intent.setClass(this, TextActivity.class);
            intent.putExtra("extras", "尊敬的用户，感谢您选择使用金太阳手机证券，金太阳提醒您：\r\n1、金太阳为免费软件，使用过程中产生的流量数据费用由移动运营商收取，为了节省您的流量数据，建议您订制合适的流量包月套餐，并在不需要的时候及时关闭金太阳软件；\r\n2、金太阳一直致力于为用户提供安全高效的服务，但由于技术及其它不可抗力的因素，它提供的服务也可能存在风险，当您使用金太阳的服务时，将视同您已了解并愿意承担相关的风险；\r\n3、示例公司提供的交易委托方式有：金太阳手机证券、网上交易软件、网上营业厅、1 2 3 4 5电话委托等，请在必要的时候选择合适的方式进行委托。使用金太阳手机证券进行委托交易前，请至金太阳手机证券的\"设置帮助-免责声明\"菜单仔细阅读《免责声明》；\r\n4、为了您的帐号安全，请定时修改交易密码。");
            startActivity(intent);
        }else if(position == 5){
        	showDialog(2);
        }else if(position == 6){
        	showDialog(1);
        }
    }
}
