/*
 * Callback handing a list of SollatekFFAModel rows for a view to refresh.
 */
package com.lanratro.listener;

import com.lanratro.model.SollatekFFAModel;

import java.util.List;

public interface UpdateRowView {

    void onRefreshRowView(List<SollatekFFAModel> modelList);
}
