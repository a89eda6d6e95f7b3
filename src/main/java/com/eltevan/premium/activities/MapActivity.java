/*
 * Shows one row per loaded server, labelled with its country. Tapping a row sends that server back
 * to the caller as Gson JSON in the "selectedServer" extra with RESULT_OK, then finishes.
 */
package com.eltevan.premium.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.eltevan.premium.R;
import com.eltevan.premium.util.Server;
import com.eltevan.premium.util.ServersManager;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the servers by country; a tap returns the server chosen as "selectedServer".
 */
public class MapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // The shared list that SplashActivity fills. If loading failed it is still empty, and the
        // list shows no rows.
        final List<Server> servers = ServersManager.getMyInstance().getServers();
        List<String> countries = new ArrayList<>();
        // Rows keep the list's order, so a tapped row's position indexes servers directly. For
        // example, row 1 is servers.get(1).
        for (Server server : servers)
            countries.add(server.getCountryLong());

        ListView list = findViewById(R.id.servers_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, countries));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // The caller has to parse this JSON back into a Server.
                result.putExtra("selectedServer", new GsonBuilder().create().toJson(servers.get(position)));
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
    }
}
