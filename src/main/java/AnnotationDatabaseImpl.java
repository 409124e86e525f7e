/*
 * Supplies a fixed index of injection points to the AnnotationDatabase base class by writing
 * literal class, field and type names into collections the caller passes in. Field injection is
 * recorded as a two-level map: annotation class name, then declaring class name, then the set of
 * field names. Here that map covers roboguice.inject.InjectView and com.google.inject.Inject. A
 * flat set names every class that declares an injection point, and another set names the
 * injectable types, with two FragmentManager names added depending on FragmentUtil flags. The
 * method and constructor maps are left untouched. Each fill method keeps no state and works alone,
 * so the order in which they are called does not change the result.
 */
import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

/**
 * Stateless. Nothing here inspects the named classes; it only writes string literals. So when a
 * field or class is renamed or moved, the matching literal here must be edited by hand, or the
 * entry will name something that no longer exists.
 */
public class AnnotationDatabaseImpl extends AnnotationDatabase {
    /**
    * {@inheritDoc}
    */
    @Override
    public void fillAnnotationClassesAndFieldsNames(HashMap<String, Map<String, Set<String> > > mapAnnotationToMapClassWithInjectionNameToFieldSet) {

        // The inner map for this annotation is fetched first and created only if absent. So
        // entries the caller already stored under InjectView are kept and added to, not thrown
        // away.
        String annotationClassName = "roboguice.inject.InjectView";
        Map<String, Set<String>> mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
        // A null from get means the annotation has no entry yet. A key explicitly mapped to null
        // also lands here and is replaced by a fresh map.
        if(mapClassWithInjectionNameToFieldSet == null) {
            mapClassWithInjectionNameToFieldSet = new HashMap<String, Set<String>>();
            // The new inner map goes into the outer map before it is filled. Both refer to the
            // same HashMap object, so the puts below reach the caller's map without a second
            // store.
            mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
        }
        
        // The null is overwritten at once. Every class block below begins by assigning a brand-new
        // HashSet to this variable.
        Set<String> fieldNames = null;
        // Each class gets a new set. If one set were reused, later adds would also show up under
        // every class already stored with it. For example, FeedDetailActivity and
        // ItemCommentActivity list the same four names but hold two separate sets, so editing one
        // entry leaves the other intact.
        fieldNames = new HashSet<String>();
        fieldNames.add("mEditTextContent");
        fieldNames.add("mFaceView");
        fieldNames.add("mButtonReply");
        fieldNames.add("mPullToRefreshListView");
        // put replaces any set already stored under this class key instead of merging with it. If
        // the same class name appeared twice, only the last block would survive.
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.FeedDetailActivity", fieldNames);

        // SelectAreaActivity, SelectProvinceActivity and SelectCityActivity each list
        // pullToRefreshListView with no m prefix. The names are exact strings, so this differs
        // from mPullToRefreshListView used elsewhere.
        fieldNames = new HashSet<String>();
        fieldNames.add("pullToRefreshListView");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.SelectAreaActivity", fieldNames);

        // HashSet keeps no order, so the sequence of the add calls in any block has no effect on
        // what is stored.
        fieldNames = new HashSet<String>();
        fieldNames.add("mImageViewUserAvatar");
        fieldNames.add("mTextViewLocation");
        fieldNames.add("mTextViewName");
        fieldNames.add("mTextViewLevel");
        fieldNames.add("mTextViewBirth");
        fieldNames.add("mTextViewGender");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.UserDetailActivity", fieldNames);

        // The class key below sits in the playback package, not the activity package. It matches
        // the same full name added to the class set further down.
        fieldNames = new HashSet<String>();
        fieldNames.add("mFrameLayoutVideoContaioner");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.playback.EnjoyVideoActivity", fieldNames);

        // NewDancingListActivity and BaseListActivity list the same two names, but each class key
        // carries its own set object.
        fieldNames = new HashSet<String>();
        fieldNames.add("mRelativeLayoutTitle");
        fieldNames.add("mPullToRefreshListView");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.NewDancingListActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("mProgressBar");
        fieldNames.add("mTextViewTitle");
        fieldNames.add("mFrameLayoutContent");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.WebActivity", fieldNames);

        // Short names such as mFv and mEtContent are stored exactly as written; adding a name
        // twice within one block would leave a single entry.
        fieldNames = new HashSet<String>();
        fieldNames.add("mFv");
        fieldNames.add("mIBtnAddPic");
        fieldNames.add("mIBtnAddPhoto");
        fieldNames.add("mLlPostPic");
        fieldNames.add("mEtContent");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.NewPostActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("pullToRefreshListView");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.SelectProvinceActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("mEditTextContent");
        fieldNames.add("mFaceView");
        fieldNames.add("mButtonReply");
        fieldNames.add("mPullToRefreshListView");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.ItemCommentActivity", fieldNames);

        // TeamDetailActivity's eight names overlap UserDetailActivity's only in
        // mImageViewUserAvatar, mTextViewName and mTextViewLevel. Each set stays independent.
        fieldNames = new HashSet<String>();
        fieldNames.add("mTextViewTeamAddress");
        fieldNames.add("mImageViewUserAvatar");
        fieldNames.add("mTextViewName");
        fieldNames.add("mTextViewLevel");
        fieldNames.add("mTextViewTeamDesc");
        fieldNames.add("mTextViewTeamCreateTime");
        fieldNames.add("mTextViewTeamArea");
        fieldNames.add("mImageViewTeamLeader");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.TeamDetailActivity", fieldNames);

        // Not every name in the SettingActivity block is view-prefixed; isEnablePushMessage and
        // isEnableCellularetworkDownload are stored just like the layout and button names.
        fieldNames = new HashSet<String>();
        fieldNames.add("isEnablePushMessage");
        fieldNames.add("isEnableCellularetworkDownload");
        fieldNames.add("mLinearLayoutUpdate");
        fieldNames.add("mLinearLayoutAbout");
        fieldNames.add("mButtonLoginOut");
        fieldNames.add("mLinearLayoutAccountSercurity");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.SettingActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("mRadioGroup");
        fieldNames.add("mTvContactNum");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.MainActivity", fieldNames);

        // TeamInfoActivity has fourteen names. The UserInfoActivity block below repeats all
        // fourteen and adds mImageViewVip, for fifteen.
        fieldNames = new HashSet<String>();
        fieldNames.add("mTextViewUserFollowing");
        fieldNames.add("mImageViewUserAvatar");
        fieldNames.add("mImageButtonEditUserInfo");
        fieldNames.add("mTextViewProduceCount");
        fieldNames.add("mViewPager");
        fieldNames.add("mImageButtonFollow");
        fieldNames.add("mTextViewUserName");
        fieldNames.add("mTabPageIndicator");
        fieldNames.add("mLinearLayoutUserInfo");
        fieldNames.add("mTextViewUserLocation");
        fieldNames.add("mTextViewRewardCount");
        fieldNames.add("mTextViewTweetCount");
        fieldNames.add("mTextViewUserDesc");
        fieldNames.add("mTextViewUserFollowed");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.TeamInfoActivity", fieldNames);

        // ModifyProfileActivity pairs plain names such as birthday with ll-prefixed ones such as
        // llBirthday. All ten are separate entries in one set.
        fieldNames = new HashSet<String>();
        fieldNames.add("birthday");
        fieldNames.add("area");
        fieldNames.add("nickName");
        fieldNames.add("llAvtar");
        fieldNames.add("llArea");
        fieldNames.add("gender");
        fieldNames.add("llNickName");
        fieldNames.add("avatar");
        fieldNames.add("llBirthday");
        fieldNames.add("llGender");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.ModifyProfileActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("radioGroup");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.MineDanceListActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("mTextViewPhone");
        fieldNames.add("mTextViewNickname");
        fieldNames.add("mLinearLayoutSetPwd");
        fieldNames.add("mLinearLayoutBindPhone");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.SercurityActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("copyRight");
        fieldNames.add("version");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.AboutActivity", fieldNames);

        // Only mImageViewVip separates this set from TeamInfoActivity's. A change meant for both
        // classes has to be made in both blocks.
        fieldNames = new HashSet<String>();
        fieldNames.add("mTextViewUserFollowing");
        fieldNames.add("mImageViewUserAvatar");
        fieldNames.add("mImageButtonEditUserInfo");
        fieldNames.add("mTextViewProduceCount");
        fieldNames.add("mViewPager");
        fieldNames.add("mImageButtonFollow");
        fieldNames.add("mTextViewUserName");
        fieldNames.add("mImageViewVip");
        fieldNames.add("mTabPageIndicator");
        fieldNames.add("mLinearLayoutUserInfo");
        fieldNames.add("mTextViewUserLocation");
        fieldNames.add("mTextViewRewardCount");
        fieldNames.add("mTextViewTweetCount");
        fieldNames.add("mTextViewUserDesc");
        fieldNames.add("mTextViewUserFollowed");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.UserInfoActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("mPullToRefreshListView");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.FeedMsgAcitvity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("indicator");
        fieldNames.add("mViewPager");
        fieldNames.add("mTextViewTitle");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.TweetPhotoActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("content");
        fieldNames.add("phone");
        fieldNames.add("llPhone");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.SuggestionActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("mRelativeLayoutTitle");
        fieldNames.add("mPullToRefreshListView");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.BaseListActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("nickname");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.ModifyNickNameActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("mPullToRefreshListView");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.MessageListActivity", fieldNames);

        // LessonActivity has the second-longest list, nineteen names; only
        // EnjoyVideoDetailActivity's twenty is longer. Spellings like mImageViewUserAvater and
        // mLinearLayoutConent must stay exactly as written to name the same fields.
        fieldNames = new HashSet<String>();
        fieldNames.add("mFrameLayoutOperate");
        fieldNames.add("mTextViewAlsoPrac");
        fieldNames.add("mFrameLayout");
        fieldNames.add("mButtonFollow");
        fieldNames.add("mTextViewAddDancingList");
        fieldNames.add("mTextViewAddComment");
        fieldNames.add("mTextViewUserName");
        fieldNames.add("mObservableScrollViewContent");
        fieldNames.add("mButtonPractice");
        fieldNames.add("mImageViewUserAvater");
        fieldNames.add("mImageViewCover");
        fieldNames.add("mTextViewName");
        fieldNames.add("mLinearLayoutConent");
        fieldNames.add("mTextViewGiveFlower");
        fieldNames.add("mLinearLayoutLevelConent");
        fieldNames.add("mTextViewDownload");
        fieldNames.add("mRelativeLayoutTitle");
        fieldNames.add("mTextViewTitle");
        fieldNames.add("mTextViewUserDesc");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.LessonActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("pullToRefreshListView");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.SelectCityActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("mPullToRefreshListView");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.LessonVideoListActivity", fieldNames);

        fieldNames = new HashSet<String>();
        fieldNames.add("mTvRetrievePwd");
        fieldNames.add("mEtPhoneNo");
        fieldNames.add("mEtPwd");
        fieldNames.add("mTextViewRegister");
        fieldNames.add("mBtnLogin");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.LoginActivity", fieldNames);

        // EnjoyVideoDetailActivity's twenty names share several with LessonActivity's block, such
        // as mTextViewGiveFlower and mButtonPractice. They are still stored in a separate set.
        fieldNames = new HashSet<String>();
        fieldNames.add("mImageViewIcon");
        fieldNames.add("mEmptyView");
        fieldNames.add("mTextViewAddDancingList");
        fieldNames.add("mImageButtonFollow");
        fieldNames.add("mTextViewAddComment");
        fieldNames.add("mTextViewBlankTips");
        fieldNames.add("mTextViewUserName");
        fieldNames.add("mFrameLayoutItemOperator");
        fieldNames.add("mTextViewFlowerCount");
        fieldNames.add("mButtonPractice");
        fieldNames.add("mLinearLayoutContent");
        fieldNames.add("mImageViewUserAvater");
        fieldNames.add("mTextViewPlayTimes");
        fieldNames.add("mImageViewVip");
        fieldNames.add("mTextViewName");
        fieldNames.add("mTextViewGiveFlower");
        fieldNames.add("mTextViewDownload");
        fieldNames.add("mTextViewCollectCount");
        fieldNames.add("mScrollViewContent");
        fieldNames.add("mTextViewUserDesc");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.EnjoyVideoDetailActivity", fieldNames);

        // SignUpActivity is the last InjectView entry. The fieldNames variable is reassigned again
        // below, so this set is not changed by the Inject section.
        fieldNames = new HashSet<String>();
        fieldNames.add("mBtnRegister");
        fieldNames.add("mBtnCount");
        fieldNames.add("mEtPwd");
        fieldNames.add("mEtVerificationCode");
        fieldNames.add("mCheckBoxAgreeRegDeal");
        fieldNames.add("mEtPhone");
        fieldNames.add("mTextViewLoginRegTxt");
        fieldNames.add("mEtPwdConfirm");
        mapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.SignUpActivity", fieldNames);

        // The Inject annotation gets the same get-or-create treatment. It uses its own variable,
        // so the puts that follow never touch the InjectView map filled above.
        annotationClassName = "com.google.inject.Inject";
        Map<String, Set<String>> injectMapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
        if(injectMapClassWithInjectionNameToFieldSet == null) {
            injectMapClassWithInjectionNameToFieldSet = new HashMap<String, Set<String>>();
            mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, injectMapClassWithInjectionNameToFieldSet);
        }

        
        // BaseActivity is the only class with an Inject field entry, the single name mContext. A
        // fresh set is made here so the SignUpActivity set stored above stays as it was.
        fieldNames = new HashSet<String>();
        fieldNames.add("mContext");
        injectMapClassWithInjectionNameToFieldSet.put("lorridor.dancing.hzshupin.activity.BaseActivity", fieldNames);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void fillAnnotationClassesAndMethods(HashMap<String, Map<String, Set<String> > > mapAnnotationToMapClassWithInjectionNameToMethodsSet) {
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void fillAnnotationClassesAndConstructors(HashMap<String, Map<String, Set<String> > > mapAnnotationToMapClassWithInjectionNameToConstructorsSet) {
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void fillClassesContainingInjectionPointSet (HashSet<String> classesContainingInjectionPointsSet) {

    
        // Adds the name of every class that appears as a key in either field map. The argument is
        // a HashSet, so adding a name already present changes nothing, and the order of these
        // calls does not matter.
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.FeedDetailActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.SelectAreaActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.UserDetailActivity");
        

    
        // The playback package name must match the InjectView key for the same class, because both
        // are plain strings.
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.playback.EnjoyVideoActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.NewDancingListActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.WebActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.NewPostActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.SelectProvinceActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.ItemCommentActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.TeamDetailActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.SettingActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.MainActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.TeamInfoActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.ModifyProfileActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.MineDanceListActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.SercurityActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.AboutActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.UserInfoActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.FeedMsgAcitvity");
        

    
        // EnjoyNewDancingActivity appears here but has no entry in either field map filled above.
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.EnjoyNewDancingActivity");
        

    
        // BaseActivity is listed for its Inject field mContext; it has no InjectView entry.
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.BaseActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.TweetPhotoActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.SuggestionActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.BaseListActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.ModifyNickNameActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.MessageListActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.LessonActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.SelectCityActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.LessonVideoListActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.LoginActivity");
        

    
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.EnjoyVideoDetailActivity");
        

    
        // SignUpActivity closes the list. Every class key from both field maps has now been added.
        classesContainingInjectionPointsSet.add("lorridor.dancing.hzshupin.activity.SignUpActivity");
        
	}

    /**
     * Adds a fixed list of fully qualified type names: Android widgets and views,
     * android.content.Context, views from libraries, and views from this app's own packages. Two
     * FragmentManager names may follow, depending on flags read from FragmentUtil. Names are only
     * added, never removed, and repeats in the HashSet are ignored.
     */
    @Override
    public void fillBindableClasses(java.util.HashSet<String> injectedClasses) {
    	injectedClasses.add("android.widget.ImageButton");
    	injectedClasses.add("lorridor.dancing.hzshupin.view.CircularImage");
    	injectedClasses.add("android.support.v4.view.ViewPager");
    	injectedClasses.add("android.widget.CheckBox");
    	injectedClasses.add("com.viewpagerindicator.CirclePageIndicator");
    	injectedClasses.add("android.view.View");
    	injectedClasses.add("android.widget.TextView");
    	injectedClasses.add("com.handmark.pulltorefresh.library.PullToRefreshListView");
    	injectedClasses.add("lorridor.dancing.hzshupin.download.view.DownloadButton");
    	injectedClasses.add("android.widget.Button");
    	injectedClasses.add("android.widget.FrameLayout");
    	injectedClasses.add("com.github.ksoichiro.android.observablescrollview.ObservableScrollView");
    	// Context is the one non-view type in the fixed list.
    	injectedClasses.add("android.content.Context");
    	injectedClasses.add("lorridor.dancing.hzshupin.view.FaceView");
    	injectedClasses.add("com.viewpagerindicator.TabPageIndicator");
    	injectedClasses.add("android.widget.ProgressBar");
    	injectedClasses.add("lorridor.dancing.hzshupin.view.CountButton");
    	injectedClasses.add("android.widget.ImageView");
    	injectedClasses.add("android.widget.EditText");
    	injectedClasses.add("android.widget.LinearLayout");
    	injectedClasses.add("android.widget.RelativeLayout");
    	injectedClasses.add("lorridor.dancing.hzshupin.view.ClearEditText");
    	injectedClasses.add("lorridor.dancing.hzshupin.view.NestRadioGroup");
        // The platform FragmentManager name is added only when FragmentUtil.hasNative is true;
        // otherwise it is simply absent from the set.
        if (FragmentUtil.hasNative) {
        	injectedClasses.add("android.app.FragmentManager");
        }
        // This flag is checked separately from the one above, so both, one or neither
        // FragmentManager name can end up in the set.
        if (FragmentUtil.hasSupport) {
        	injectedClasses.add("android.support.v4.app.FragmentManager");
        }}

}
