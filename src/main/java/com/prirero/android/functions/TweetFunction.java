/*
 * Opens a tweet screen. The function's parameter map is converted by Jackson into a TweetNavDoc,
 * which is handed to a new TweetNavFragment. That fragment is then added into the nav container
 * through the calling fragment's manager and placed on the back stack.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.R;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.fragments.TweetNavFragment;
import com.prirero.android.models.navdoc.TweetNavDoc;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.Map;

class TweetFunction extends PrireRoFunction
{

    @Override
    public void execute(Fragment frg ) {

        NavFragment<TweetNavDoc, ?> tweet = new TweetNavFragment();

        Map<String,Object> params = getParameters();

        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        // Any exception from this conversion propagates out of execute, since nothing here catches
        // it.
        TweetNavDoc navDoc = mapper.convertValue(params, TweetNavDoc.class);

        tweet.setNavDoc( navDoc );
        tweet.setArgumentsNavDoc( navDoc );
        FragmentManager mgr = frg.getFragmentManager();

        // Adding to the back stack lets Back pop this fragment off again.
        mgr
                .beginTransaction()
                .add(R.id.nav_container, tweet, tweet.getTag() )
                .addToBackStack(tweet.getTag())
                .commit();

    }
}
