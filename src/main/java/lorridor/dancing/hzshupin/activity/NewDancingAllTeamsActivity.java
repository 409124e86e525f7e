/*
 * Sets up a screen with a teams label, a "more" button and a base container. Helpers can append a
 * horizontal row to that container and inflate one picture-and-text cell into a given layout.
 * onCreate only sets the layout and looks up the views.
 */
package lorridor.dancing.hzshupin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorridor.dancing.hzshupin.R;

public class NewDancingAllTeamsActivity extends BaseActivity {
    private TextView mTeamsTv;
    private Button mMoreBtn;
    private LinearLayout mBaseLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_dancing_all_teams);
        initView();
    }

    private void initView() {
        mBaseLinearLayout = (LinearLayout) findViewById(R.id.dancing_activity_base_teams_layout);
        mTeamsTv = (TextView) findViewById(R.id.dancing_activity_teams);
        mMoreBtn = (Button) findViewById(R.id.new_dancing_all_teams_more_btn);
        // The listener is this activity itself; onClick below hands each event to BaseActivity.
        mMoreBtn.setOnClickListener(this);
    }

    /**
     * Inflates the cell with no parent, so the layout it is added to decides its layout params.
     */
    private void initGrid(LinearLayout parent) {
        View view = View.inflate(this, R.layout.item_grid_picture_text, null);

        parent.addView(view);
    }

    /**
     * Builds an empty horizontal row and appends it to the base container; cells can then go into
     * it with initGrid.
     */
    private void bindData() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);


        mBaseLinearLayout.addView(linearLayout);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
