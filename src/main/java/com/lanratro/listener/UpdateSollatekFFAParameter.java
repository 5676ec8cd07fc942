/*
 * Callback carrying a SollatekFFAModel and an action string for showing a parameter dialog.
 */
package com.lanratro.listener;

import com.lanratro.model.SollatekFFAModel;

public interface UpdateSollatekFFAParameter {
    void onShowSollatekFFAParameterDialogShow(SollatekFFAModel model, String action);
}
