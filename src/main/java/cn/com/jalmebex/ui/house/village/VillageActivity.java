/*
 * Loads the rooms under the community id passed as "parentId" and lists their names in a plain
 * ArrayAdapter. A tap hands the matching room object back to the caller. The response list is kept
 * in mList so a tapped position maps back to its full record.
 */
package cn.com.jalmebex.ui.house.village;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.CommunityRequest;
import cn.com.jalmebex.request.resp.CommunityResp;
import cn.elviren.lib.app.http.HttpEventListener;

import java.util.List;

/**
 * 选择房号: the rooms (building, unit and number) of the community given as "parentId"; a tap returns the
 * room as the Serializable extra "data" with RESULT_OK.
 */
public class VillageActivity extends TitleBaseActivity {

    private ListView mListView;
    private ArrayAdapter<String> mAdapter;
    /**
     * Holds the last response list; adapter rows are added from it in the same order, so a row
     * index equals a list index.
     */
    private List<CommunityResp.DataBean> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_village);
        initView();
        fetchData();
    }

    @Override
    protected void initView() {
        setHeaderTitle("选择房号");
        mListView = findViewById(R.id.list_view);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The whole record goes back, not only its name: a tap on row 2 returns
                // mList.get(2).
                intent.putExtra("data", mList.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    public void fetchData() {
        showDLG();
        CommunityRequest mRequest = new CommunityRequest(this, new HttpEventListener<CommunityResp>() {
            @Override
            public void onRequestFinish(CommunityResp resp) {
                disMissDLG();
                mList = resp.getData();
                // Old names are cleared before the empty check, so an empty reply leaves an empty
                // list plus the warning.
                mAdapter.clear();
                if (mList == null || mList.size() == 0) {
                    toastWarning("未查到数据");
                    return;
                }
                for (CommunityResp.DataBean data : mList) {
                    // Each add refreshes the list, since an ArrayAdapter notifies on change by
                    // default.
                    mAdapter.add(data.getName());
                }
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                // On error the previous rows and mList stay as they were.
                disMissDLG();
                showHttpResponseError(errorCode, message);
            }
        });
        mRequest.fetchData(getIntent().getExtras().getString("parentId"));
    }
}
