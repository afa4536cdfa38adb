/*
 * Lists the categories passed in by the caller under the "TypeList" extra. Tapping one records the
 * duel type in the "USER" preferences and opens ChildType for that category's id. The list is not
 * loaded from the network here, so its contents are exactly what the starting intent carried.
 */
package com.ixlalio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixlalio.R;
import com.ixlalio.adapter.TypeAdapter;
import com.ixlalio.bean.Type;
import com.ixlalio.url.Field;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class PK_List extends FinalActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    @ViewInject(id = R.id.tvTitle)
    TextView tvTitle;
    @ViewInject(id = R.id.plvPK_Type)
    PullToRefreshListView plvList;

    /**
     * initData replaces this empty list with the one taken from the intent.
     */
    List<Type> typeList = new ArrayList<Type>();
    TypeAdapter adapter;
    SharedPreferences sp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pk_list);
        sp = getSharedPreferences("USER", MODE_PRIVATE);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.imgReturn).setOnClickListener(this);
        plvList.setMode(PullToRefreshBase.Mode.BOTH);
        plvList.getRefreshableView().setVerticalScrollBarEnabled(true);
        plvList.setOnItemClickListener(this);
    }

    private void initData() {
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/fzcyjt.ttf");
        tvTitle.setTypeface(typeFace);
        Bundle bundle = getIntent().getExtras();
        // The serialized list from the intent becomes both the adapter's data and the list that
        // onItemClick indexes.
        typeList = (List<Type>) bundle.getSerializable("TypeList");
        adapter = new TypeAdapter(this, typeList);
        plvList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The type is stored before ChildType starts; apply() writes it asynchronously while the
        // in-memory value updates at once.
        sp.edit().putInt("type", Field.type_duizhan).apply();
        Intent intent = new Intent(PK_List.this, ChildType.class);
        // The click position is one above the index into typeList, so position 1 opens the first
        // category.
        intent.putExtra("childId", typeList.get(position - 1).getId());
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgReturn:
                PK_List.this.finish();
                break;
            default:
                break;
        }
    }
}
