/*
 * Lets the user write a neighbourhood topic or activity post, pick its board and attach up to nine
 * photos, then publishes it. onCreate reads the board kind and an optional board list from the
 * intent. A supplied list is used as is; otherwise one page of boards is fetched, and updateBoard
 * turns either into the board picker. Photos live only in the nine-grid layout, which the picker
 * and preview screens fill through onActivityResult. On save the text is checked and any photos
 * are uploaded first; sendPost then sends the request and either returns the chosen board to the
 * caller or opens the topic list.
 */
package com.smart.community.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.StringUtils;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.RoomsData;
import com.smart.community.net.CommonRepository;
import com.smart.community.net.NeighboarRepository;
import com.smart.community.net.ResponseCallback;
import com.smart.community.net.entity.BbsBoard;
import com.smart.community.net.req.CommonListReq;
import com.smart.community.net.req.PostReq;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.DataRes;
import com.smart.community.net.res.PageDataRes;
import com.smart.community.ui.dialog.DialogCreater;
import com.smart.community.utils.CustomToastUtils;
import com.smart.community.widget.MyProgressDialog;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 邻里话题 发表
 */

@ContentView(R.layout.activity_neighbor_topic_publish)
public class NeighboarTopicPublishActivity extends XUtilsBaseActivity {

    private final static String TAG = "NeighboarTopicPublish";
    /**
     * Request codes that onActivityResult uses to tell a picker result, which adds photos, from a
     * preview result, which replaces the whole list.
     */
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 1009;
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1010;

    @ViewInject(R.id.topic_tv)
    private TextView topic_tv;
    @ViewInject(R.id.topic_content)
    private EmojiconEditText topic_content;
    @ViewInject(R.id.add_photos_bgasnpl)
    private BGASortableNinePhotoLayout add_photos_bgasnpl;

    private  List<String> imageUrls = null;
    private MyProgressDialog myProgressDialog;
    private NeighboarRepository neighboarRepository;
    //话题类别
    private Dialog topicTypeChooseDialog;
    private int topicType;
    private CommonRepository commonRepository;
    private int boardSign = 1; // 1 邻里话题 其他 活动聚会
    /**
     * Parallel arrays built by updateBoard: dialog row i shows boardStrArray[i] and selects
     * boardArray[i].
     */
    private String[] boardStrArray = null;
    private BbsBoard[] boardArray = null;
    /**
     * Board the post goes to; it stays null until updateBoard finds at least one board, and while
     * null a save stops with a prompt.
     */
    private BbsBoard bbsBoard = null;
    /**
     * Set when the caller passes from = "LifeFragment"; sendPost then opens the topic list instead
     * of returning a result.
     */
    private boolean clearActivityTask = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        neighboarRepository = new NeighboarRepository();
        commonRepository = new CommonRepository();
        // A missing extra defaults to 1, the neighbourhood topic kind; the value also picks the
        // title and is passed to the board request and to the topic list.
        boardSign = getIntent().getIntExtra("boardSign", 1);
        initView();
        if(boardSign == 1)
        setTitle("发布邻里话题");
        else setTitle("发布活动聚会");
        String from = getIntent().getStringExtra("from");
        if(from != null && from.equals("LifeFragment")){
            clearActivityTask = true;
        }
        // Boards the caller already has; passing them lets initData skip the network fetch.
        ArrayList<BbsBoard> saveBoards = (ArrayList) getIntent().getSerializableExtra("board");
        initData(saveBoards);
    }

    private void initView(){
        add_photos_bgasnpl.setPlusEnable(true);
        add_photos_bgasnpl.setSortable(false);
        // Nine is the cap that choicePhotoWrapper and the preview screen both read back through
        // getMaxItemCount.
        add_photos_bgasnpl.setMaxItemCount(9);
        add_photos_bgasnpl.setDelegate(delegate);
        myProgressDialog = new MyProgressDialog(this, R.style.CustomDialog,"请稍后");
    }

    private void initData(ArrayList<BbsBoard> saveBoards){
        // A null or empty list falls back to fetching boards from the server.
        if(saveBoards == null || saveBoards.size() == 0)
        loadBoard();
        else
            updateBoard(saveBoards);
    }

    //删除"全部"板块并生成板块选择框
    private void updateBoard(List<BbsBoard> bbsBoards){
        // Index of the first board with a negative id, which stands for the "全部" entry; -1 means
        // none was found.
        int boardIndex = -1;

        //删除全部
        for(int i = 0 ;i<bbsBoards.size();i++){
            if(bbsBoards.get(i).getId() < 0){
                boardIndex = i;
                break;
            }
        }
        // Removal happens on the list passed in, so the intent list or the response list is
        // changed in place; only the first negative id is dropped.
        if(boardIndex >= 0)
            bbsBoards.remove(boardIndex);

        // Example: boards with ids -1, 3 and 5 named 全部, A and B leave the arrays [A, B], with A
        // as the default selection.
        boardStrArray = new String[bbsBoards.size()];
        boardArray = new BbsBoard[bbsBoards.size()];
        for(int i = 0; i < boardStrArray.length; i++){
            boardArray[i] = bbsBoards.get(i);
            boardStrArray[i] = bbsBoards.get(i).getBoardName();
        }

        // With no boards left no dialog is made, so tapping the label does nothing and bbsBoard
        // stays null.
        if (boardArray.length == 0) return;
        bbsBoard = boardArray[0];
        topic_tv.setText(boardStrArray[0]);
        // Dialog positions match the array indices, so one position picks both the label text and
        // the board.
        topicTypeChooseDialog = DialogCreater.listDialog(this, boardStrArray, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                topic_tv.setText(boardStrArray[position]);
                topicType = position;
                bbsBoard = boardArray[position];
                topicTypeChooseDialog.dismiss();
            }
        });
    }

    private void loadBoard(){
        CommonListReq req = new CommonListReq();
        // Only the first page of 20 boards is requested; later pages are not loaded.
        req.limit = "20";
        req.page = "1";
        neighboarRepository.getNeighboarTopicBoard(boardSign, req, new ResponseCallback<PageDataRes<BbsBoard>>() {
            @Override
            public void onSuccess(PageDataRes<BbsBoard> pageDataRes) {
                // A non-zero code goes to checkTokenExpire and leaves the picker unbuilt.
                if(pageDataRes.code == 0) {
                    List<BbsBoard> bbsBords = pageDataRes.data.getList();
                    updateBoard(bbsBords);
                }else checkTokenExpire(pageDataRes.code);
            }

            @Override
            public void onFail(CommonRes commonRes) {
                CustomToastUtils.showShort("网络错误");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns another result code and changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
                ArrayList<String> photos = BGAPhotoPickerActivity.getSelectedPhotos(data);
                // Picker results are appended to the photos already in the grid.
                add_photos_bgasnpl.addMoreData(photos);
            } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
                ArrayList<String> photos = BGAPhotoPickerPreviewActivity.getSelectedPhotos(data);
                // The preview returns the full kept selection, so it replaces the grid data rather
                // than adding to it.
                add_photos_bgasnpl.setData(photos);
            }
        }
    }


    private void choicePhotoWrapper() {
        // Photos taken with the camera are written under this folder in external storage.
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto");
        // Only the free slots may be chosen: with 4 photos already in the grid the limit is 9 - 4
        // = 5.
        Intent photoPickerIntent = new BGAPhotoPickerActivity.IntentBuilder(NeighboarTopicPublishActivity.this)
                .cameraFileDir(takePhotoDir) // 拍照存放路径
                .maxChooseCount(add_photos_bgasnpl.getMaxItemCount() - add_photos_bgasnpl.getItemCount()) // 图片选择张数的最大值
                .selectedPhotos(null) // 当前已选中的图片路径集合
                .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                .build();
        startActivityForResult(photoPickerIntent, REQUEST_CODE_CHOOSE_PHOTO);
    }

    private BGASortableNinePhotoLayout.Delegate delegate = new BGASortableNinePhotoLayout.Delegate() {
        @Override
        public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
            // Camera and storage write permission must both be granted before the picker opens; if
            // the user denies them, nothing happens.
            String[] permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            if (!PermissionUtils.isGranted(permissions)) {
                PermissionUtils.permission(permissions).callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        choicePhotoWrapper();
                    }

                    @Override
                    public void onDenied() {

                    }
                }).request();
            } else {
                choicePhotoWrapper();
            }
        }

        @Override
        public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
            add_photos_bgasnpl.removeItem(position);
        }

        @Override
        public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
            // Opens the preview on the tapped photo with all current photos selected; its result
            // returns as REQUEST_CODE_PHOTO_PREVIEW and replaces the grid list.
            Intent photoPickerPreviewIntent = new BGAPhotoPickerPreviewActivity.IntentBuilder(NeighboarTopicPublishActivity.this)
                    .previewPhotos(models) // 当前预览的图片路径集合
                    .selectedPhotos(models) // 当前已选中的图片路径集合
                    .maxChooseCount(add_photos_bgasnpl.getMaxItemCount()) // 图片选择张数的最大值
                    .currentPosition(position) // 当前预览图片的索引
                    .isFromTakePhoto(false) // 是否是拍完照后跳转过来
                    .build();
            startActivityForResult(photoPickerPreviewIntent, REQUEST_CODE_PHOTO_PREVIEW);
        }

        @Override
        public void onNinePhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int fromPosition, int toPosition, ArrayList<String> models) {

        }
    };

    /**
     * With no photos the request is sent directly; otherwise every path is uploaded first, and the
     * returned URLs become the post images.
     */
    private void post(List<String> imagePaths, PostReq req) {
        if(imagePaths == null || imagePaths.size() == 0){
            myProgressDialog.show();
            sendPost(req);
            return;
        }

        imageUrls = new ArrayList<>();
        int count = imagePaths.size();
        myProgressDialog.show();
        // The uploaded URLs arrive in the callback's own imageUrls parameter, and that list is
        // what goes into the request.
        commonRepository.uploadQnFileList(imagePaths, "neighboar", new CommonRepository.UploadFileListCallBack() {
            @Override
            public void callBack(int fileNum, int succseNum, List<String>imageUrls) {
                // The progress dialog is dismissed as soon as the upload reports back, before the
                // post request is sent.
                if (myProgressDialog != null) myProgressDialog.dismiss();
                Log.w(TAG, "图片上传 共" + fileNum + " 成功" + succseNum);
                // The post goes out only when every file uploaded: for 3 photos, a report of 3
                // files with 2 successes shows the failure toast and sends nothing.
                if (fileNum == count && fileNum == succseNum) {
                    req.setPostImages(imageUrls);
                    sendPost(req);
                } else {
                    CustomToastUtils.showShort("图片上传失败，请检查网络");
                }
            }
        });
    }

    /**
     * xUtils binds this handler to clicks on the save button and on the board label.
     */
    @Event(value = {R.id.button_save,R.id.topic_tv}, type = View.OnClickListener.class)
    private void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.topic_tv:
                // The dialog is null until updateBoard has built it from at least one board.
                if (topicTypeChooseDialog != null) topicTypeChooseDialog.show();
                break;
            case R.id.button_save:
                //发布
                String topicContent = topic_content.getText().toString().trim();
                // Whitespace-only content is rejected before any request is built.
                if (StringUtils.isTrimEmpty(topicContent)) {
                    CustomToastUtils.showShort("内容不能为空");
                    return;
                }
                if (bbsBoard == null) {
                    CustomToastUtils.showShort("请选择话题类别");
                    return;
                }
                PostReq req = new PostReq();
                req.setBoardId(bbsBoard.getId());
                // The same trimmed text is used as both the post name and the post body.
                req.setPostName(topicContent);
                req.setPostText(topicContent);
                // The estate comes from the current room held by the RoomsData singleton, which is
                // expected to have room info with an estate ID by now.
                req.setEstateId(RoomsData.getInstance().getRoomInfo().getEstateID().intValue());
                myProgressDialog.show();
                post(add_photos_bgasnpl.getData(), req);
                break;
        }
    }

    /**
     * Publishes the request and, on code 0, ends this screen in one of two ways chosen by
     * clearActivityTask.
     */
    private void sendPost(PostReq req){
        neighboarRepository.sendPost(req, new ResponseCallback<DataRes<String>>() {
            @Override
            public void onSuccess(DataRes<String> dataRes) {
                if (dataRes.code == 0) {
                    if(!clearActivityTask) {
                        Intent intent = new Intent();
                        intent.putExtra("data", bbsBoard);
                        // The calling screen receives result code 2001 with the chosen board under
                        // "data".
                        setResult(2001, intent);
                        finish();
                    }else {
                        // When started from LifeFragment, opens the topic list for the same board
                        // kind instead of returning a result.
                        Intent intent = new Intent(getApplication(), NeighboarTopicActivity.class);
                        intent.putExtra("boardSign", boardSign);
                        startActivity(intent);
                        finish();
                    }
                } else checkTokenExpire(dataRes.code);
                // The dialog is dismissed on every success reply, after whichever branch ran
                // above.
                if (myProgressDialog != null) myProgressDialog.dismiss();
            }

            @Override
            public void onFail(CommonRes commonRes) {
                CustomToastUtils.showShort("网络错误");
                if (myProgressDialog != null) myProgressDialog.dismiss();
            }
        });
    }
}
