/*
 * Shows a vertical list of 52 single-letter strings, A to Z and then a to z, through ServerAdapter
 * in a RecyclerView. initData must run before the adapter is built, because the adapter receives
 * mData.
 */
package com.quavalia.spacevpn.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavalia.spacevpn.R;
import com.quavalia.spacevpn.adapter.ServerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ServerActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private ServerAdapter mAdapter;
    private List<String> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server);

        initData();
        mAdapter = new ServerAdapter(mData);

        mRecyclerView = (RecyclerView)findViewById(R.id.rv_server);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mRecyclerView.setAdapter(mAdapter);

    }



    /**
     * Walks the character codes from 'A' (65) to 'z' (122) and keeps only those that
     * Character.isLetter accepts.
     */
    protected void initData() {
        mData = new ArrayList<>();
        for(int i = 'A';i <= 'z';i++) {
            if (Character.isLetter(i)) mData.add("" + (char)i); // A-Z and a-z, not the signs between them
        }
    }

}
