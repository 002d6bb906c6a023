/*
 * Shows the property management contacts for an estate and lets the user dial one. loadData takes
 * the estate id from the "estateId" extra and fetches contacts through CommunityRepository. When
 * the extra is absent (-1), it falls back to the current room in RoomsData. setData shows the
 * manager row when a name is present and fills the list. The activity is the click listener for
 * list rows, the manager row and the bottom dialog's buttons. A contact click opens a dialog
 * showing the number, cancel_bt closes it, and select_pic opens the dialer. currentPerson and
 * dialog carry the tapped contact from that click to the dial.
 */
package com.smart.community.ui.activity;

import android.content.ActivityNotFoundException;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.RoomsData;
import com.smart.community.net.CommunityRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.Person;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.ContactServiceRes;
import com.smart.community.ui.adapter.ContactServiceAdapter;
import com.smart.community.ui.dialog.DialogHelper;
import com.smart.community.ui.style.LineItemDecoration;
import com.smart.community.utils.CustomToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_contact_property)
public class ContactPropertyActivity extends XUtilsBaseActivity implements View.OnClickListener {

    private View officeView;
    private TextView officeName;
    private RecyclerView recyclerView;
    private ContactServiceAdapter contactServiceAdapter;
    private CommunityRepository communityRepository;
    private Long estateId;
    private Dialog dialog;
    private Person currentPerson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("联系物业");
        intiView();
        loadData();
    }

    private void intiView() {
        officeView = findViewById(R.id.administrate_office);
        officeName = findViewById(R.id.name);
        recyclerView = findViewById(R.id.recycler_view);
        // The activity is passed as the rows' click listener, so row taps arrive in onClick under
        // contact_service_view.
        contactServiceAdapter = new ContactServiceAdapter(this, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        LineItemDecoration lineItemDecoration = new LineItemDecoration(this);
        recyclerView.addItemDecoration(lineItemDecoration);
        communityRepository = new CommunityRepository();
    }

    private void loadData() {
        // -1 is the marker for no extra. Any other value, for example 42, is used directly as the
        // estate id.
        long pIntExtra = getIntent().getLongExtra("estateId", -1);
        if (pIntExtra == -1) {
            estateId = RoomsData.getInstance().getRoomInfo().getEstateID().longValue();
        } else {
            estateId = pIntExtra;
        }
        communityRepository.getServiceContact(estateId, new ResponseCallback<ContactServiceRes>() {
            @Override
            public void onSuccess(ContactServiceRes res) {
                if (res.code == 0) {
                    setData(res);
                } else {
                    checkTokenExpire(res.code);
                }
            }

            @Override
            public void onFail(CommonRes res) {

            }
        });
    }

    private void setData(ContactServiceRes pRes) {
        if (TextUtils.isEmpty(pRes.manager)) {
            officeView.setVisibility(View.GONE);
        } else {
            officeView.setVisibility(View.VISIBLE);
            officeName.setText(pRes.manager);
            // The manager row is tagged with a Person built from the manager name and tel. onClick
            // can then handle it the same way as list rows.
            Person person = new Person();
            person.mobile = pRes.tel;
            person.nickname = pRes.manager;
            officeView.setTag(person);
            officeView.setOnClickListener(this);
        }
        ArrayList<Person> personList = pRes.list;
        // The adapter is attached only when the list is non-empty. Otherwise the RecyclerView has
        // no adapter and shows nothing.
        if (personList != null && personList.size() > 0) {
            contactServiceAdapter.setData(pRes.list);
            recyclerView.setAdapter(contactServiceAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.administrate_office:
            case R.id.contact_service_view:
                currentPerson = (Person) v.getTag();
                if (currentPerson != null && !TextUtils.isEmpty(currentPerson.mobile)) {
                    // The dialog text is "nickname:mobile", or just the mobile number when there
                    // is no nickname.
                    dialog = DialogHelper.bottomDialog(this, null,
                            TextUtils.isEmpty(currentPerson.nickname) ? currentPerson.mobile : currentPerson.nickname + ":" + currentPerson.mobile,
                            null, this);
                } else {
                    CustomToastUtils.showShort("暂无联系方式");
                }
                break;
            case R.id.cancel_bt:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.select_pic:
                // Relies on the dialog and currentPerson set by the contact click that opened this
                // dialog.
                dialog.dismiss();
                // ACTION_DIAL only opens the dialer with the number filled in. If no app handles
                // it, the exception is printed and nothing else happens.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + currentPerson.mobile));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;

        }
    }
}
