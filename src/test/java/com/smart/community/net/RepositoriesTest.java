/*
 * Checks every repository call through one shared list of Call entries. open() holds the calls
 * that work without a login and guarded() holds those that need one. Each test builds the list,
 * runs every call through send(), and then checks either the request recorded in server.requests
 * or what its Result received. A server answer is keyed by method plus path with slashes turned
 * into underscores: for example, GET /api/v2/user/info becomes GET_api_v2_user_info. Further tests
 * cover generic answer parsing, device parameters and session headers, CommonTask.requestUserInfo,
 * and the upload of a file list.
 */
package com.smart.community.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.smart.community.BackendTestBase;
import com.smart.community.net.entity.OpenDoorLog;
import com.smart.community.net.req.AddressUpdateReq;
import com.smart.community.net.req.CommonListReq;
import com.smart.community.net.req.CommonOrderReq;
import com.smart.community.net.req.CreateOrderReq;
import com.smart.community.net.req.CreatePassReq;
import com.smart.community.net.req.MessageReq;
import com.smart.community.net.req.PostFloorReq;
import com.smart.community.net.req.PostGoodReq;
import com.smart.community.net.req.PostReq;
import com.smart.community.net.req.ReportPostReq;
import com.smart.community.net.req.SearchAlleyReq;
import com.smart.community.net.req.SearchBuildingReq;
import com.smart.community.net.req.SearchEstateReq;
import com.smart.community.net.req.SearchRoomReq;
import com.smart.community.net.req.ShopGoodsQueryPageReq;
import com.smart.community.net.req.ShopLocatedReq;
import com.smart.community.net.req.ShopQueryPageReq;
import com.smart.community.net.req.TrolleyAddReq;
import com.smart.community.net.req.UploadOpenDoorLogReq;
import com.smart.community.net.res.CommonRes;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import stub.BackendServer;

/**
 * Every repository call of net/ against the backend stand-in: the request it sends (method, path,
 * query or body, token) and what it hands its callback on success, on code != 0, on a network
 * failure and when logged out.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RepositoriesTest extends BackendTestBase {
    /** One repository call and the request it must send; expect is a piece of its query or body. */
    private static final class Call {
        /**
         * method and path must match the recorded request exactly. expect only has to occur
         * somewhere in the query and body joined together, so an empty expect matches any request.
         */
        final String method, path, expect;
        /**
         * Runs the repository call with whatever callback it is handed. It is a raw
         * ResponseCallback because each call's answer type differs.
         */
        final Consumer<ResponseCallback> send;

        Call(String method, String path, String expect, Consumer<ResponseCallback> send) {
            this.method = method;
            this.path = path;
            this.expect = expect;
            this.send = send;
        }

        @Override
        public String toString() {
            // Serves both as the assertion message and, with slashes replaced, as the basis of the
            // answer key.
            return method + " " + path;
        }
    }

    /** What a callback received. */
    private static final class Result implements ResponseCallback<Object> {
        /**
         * The callback writes these and waitFor polls them. Being volatile makes the writes of
         * another thread visible to the polling one.
         */
        volatile boolean success, fail;
        volatile Object value;

        @Override
        public void onSuccess(Object res) {
            // value is written before the flag. A waiter that sees the flag set therefore also
            // sees the answer.
            value = res;
            success = true;
        }

        @Override
        public void onFail(CommonRes res) {
            // value is null when onFail gets no CommonRes, as the network-failure test shows.
            value = res;
            fail = true;
        }
    }

    private static Call c(String method, String path, String expect, Consumer<ResponseCallback> send) {
        return new Call(method, path, expect, send);
    }

    // The paging request most list calls take. It appears in their expected queries as
    // limit=20&page=2.
    private static CommonListReq page() {
        CommonListReq req = new CommonListReq();
        req.limit = "20";
        req.page = "2";
        return req;
    }

    private static String image() throws Exception {
        // Each call rewrites the same up.jpg with three bytes and returns its path. The multipart
        // uploads are matched on that file name.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "up.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file.getPath();
    }

    /** The calls that need no login. */
    private List<Call> open() throws Exception {
        // Logged in, these send the token like every other call. Logged out, they still go out,
        // with no token and no Authorization header.
        UserRepository user = new UserRepository();
        String image = image();
        return Arrays.asList(
                c("POST", "/api/v2/user/authcode", "{\"mobile\":\"13800138000\",\"type\":1}", cb -> user.requestCheckCode("{\"mobile\":\"13800138000\",\"type\":1}", cb)),
                c("POST", "/api/v2/user/login", "\"password\":\"123456\"", cb -> user.login("{\"mobile\":\"13800138000\",\"password\":\"123456\"}", cb)),
                c("POST", "/api/v2/user/bindmobile", "\"openId\":\"o1\"", cb -> user.bindPhone("{\"openId\":\"o1\"}", cb)),
                c("GET", "/api/v2/user/wechat/login", "code=wx1", cb -> user.wxLogin("wx1", cb)),
                c("POST", "/api/v2/user/upload/face", "filename=\"up.jpg\"", cb -> user.uploadFace(image, cb)));
    }

    /** The calls that return silently when logged out. */
    private List<Call> guarded() throws Exception {
        List<Call> calls = new ArrayList<>();
        // Logged out, each of these returns with neither a request nor a callback.
        UserRepository user = new UserRepository();
        String image = image();
        // A lone { as expect only checks that a JSON body was sent. An empty expect is for calls
        // with no query or body worth checking.
        calls.addAll(Arrays.asList(
                c("POST", "/api/v2/user/upload", "filename=\"up.jpg\"", cb -> user.uploadUserHead(image, cb)),
                c("PUT", "/api/v2/user/info", "{\"nickname\":\"n\"}", cb -> user.updateUserInfo("{\"nickname\":\"n\"}", cb)),
                c("GET", "/api/v2/user/info", "", user::getUserInfo),
                c("GET", "/api/v2/user/money/list", "limit=20&page=2", cb -> user.getBalance(page(), cb)),
                c("POST", "/api/v2/user/feedback/save", "{\"content\":\"c\"}", cb -> user.saveFeedback("{\"content\":\"c\"}", cb)),
                c("GET", "/api/v2/user/wechat/bind", "code=wx2", cb -> user.wxBind("wx2", cb))));
        AddressRepository address = new AddressRepository();
        // Left empty: it still serialises to a JSON object, which is all its { expect looks for.
        AddressUpdateReq addressReq = new AddressUpdateReq();
        calls.addAll(Arrays.asList(
                c("GET", "/mall/user/address", "limit=20&page=2", cb -> address.getAddress(page(), cb)),
                c("PUT", "/mall/user/address", "{", cb -> address.updateAddress(addressReq, cb)),
                c("DELETE", "/mall/user/address/7", "", cb -> address.deleteAddress(7, cb))));
        CommonRepository common = new CommonRepository();
        // The upload-token query carries the file name first, then the type.
        calls.add(c("GET", "/mall/app/upload/token", "fileName=a.jpg&type=image", cb -> common.getQnUploadToken("a.jpg", "image", cb)));
        calls.add(c("GET", "/api/v2/user/estate/manager/list/11", "", cb -> new CommunityRepository().getServiceContact(11L, cb)));
        DoorGuardRepository door = new DoorGuardRepository();
        // One log with a device id, so the upload body can be checked for that one field.
        UploadOpenDoorLogReq logs = new UploadOpenDoorLogReq();
        OpenDoorLog log = new OpenDoorLog();
        log.setDeviceUuid("dev-1");
        logs.setLogList(Collections.singletonList(log));
        calls.addAll(Arrays.asList(
                c("POST", "/api/v2/user/doorguard/key", "{\"houseHoldId\":101}", cb -> door.getKey("{\"houseHoldId\":101}", cb)),
                c("GET", "/api/v2/user/doorguard/share/key/5", "mobile=13900000000", cb -> door.sharePassword(5, "13900000000", cb)),
                c("POST", "/api/v2/user/household/forwarding/call", "{\"phone\":\"139\"}", cb -> door.saveCallTransfer("{\"phone\":\"139\"}", cb)),
                c("GET", "/api/v2/user/household/list/41", "", cb -> door.getAuthList(41, cb)),
                c("GET", "/api/v2/user/household/info/102", "", cb -> door.getAuthDetail(102, cb)),
                c("PUT", "/api/v2/user/household/update/102", "{\"name\":\"u\"}", cb -> door.updateAuth("{\"name\":\"u\"}", 102, cb)),
                c("DELETE", "/api/v2/user/household/leave/102", "{\"why\":\"d\"}", cb -> door.deleteAuth("{\"why\":\"d\"}", 102, cb)),
                c("POST", "/api/v2/user/household/save", "{\"name\":\"a\"}", cb -> door.addAuth("{\"name\":\"a\"}", cb)),
                c("GET", "/api/v2/user/household/notice/list", "", door::getNoticeList),
                c("PUT", "/api/v2/user/household/notice/all/1", "", cb -> door.setNoticeAll(1, cb)),
                c("PUT", "/api/v2/user/household/notice", "{\"id\":3}", cb -> door.updateNotice("{\"id\":3}", cb)),
                c("GET", "/api/v2/user/doorguard/open/log/list", "limit=20&mobile", cb -> door.getOpendoorRecords(20, cb)),
                c("GET", "/api/v2/user/doorguard/open/log/list", "limit=20&openType=2&mobile", cb -> door.getOpendoorRecords(20, 2, cb)),
                c("GET", "/api/v2/user/doorguard/open/log/list", "limit=20&_id=top1", cb -> door.getOpendoorRecordsByid(20, "top1", cb)),
                c("GET", "/api/v2/user/doorguard/open/log/list", "limit=20&openType=2&_id=top1", cb -> door.getOpendoorRecordsByid(20, 2, "top1", cb)),
                c("POST", "/api/v2/user/doorguard/open/log/upload", "\"deviceUuid\":\"dev-1\"", cb -> door.uploadOpenDoorLog(logs, cb))));
        EstateRepository estate = new EstateRepository();
        // The expected query lists cityCodes, keyword, limit and page in that order, whatever
        // order they are set in here, with the keyword percent-encoded.
        SearchEstateReq search = new SearchEstateReq();
        search.keyword = "幸福";
        search.cityCodes = "4403";
        search.limit = "20";
        search.page = "1";
        SearchAlleyReq alley = new SearchAlleyReq();
        // The alley, building and room searches each send their one id as a query parameter.
        alley.estateId = "11";
        SearchBuildingReq building = new SearchBuildingReq();
        building.alleyId = "21";
        SearchRoomReq room = new SearchRoomReq();
        room.buildingId = "31";
        calls.addAll(Arrays.asList(
                c("GET", "/api/v2/user/estate/search", "cityCodes=4403&keyword=%E5%B9%B8%E7%A6%8F&limit=20&page=1", cb -> estate.searchEstate(search, cb)),
                c("GET", "/api/v2/user/alley/list", "estateId=11", cb -> estate.searchAlley(alley, cb)),
                c("GET", "/api/v2/user/building/list", "alleyId=21", cb -> estate.searchBuilding(building, cb)),
                c("GET", "/api/v2/user/room/list", "buildingId=31", cb -> estate.searchRoom(room, cb)),
                c("GET", "/api/v2/user/household/apply/list", "limit=20&page=2", cb -> estate.getApplyList(page(), cb)),
                c("POST", "/api/v2/user/household/apply", "{\"roomId\":41}", cb -> estate.applyAuth("{\"roomId\":41}", cb)),
                c("GET", "/api/v2/user/estate/select/11", "", cb -> estate.selectEstate(11, cb)),
                c("GET", "/api/v2/user/existcity", "limit=20&page=2", cb -> estate.getCityList(page(), cb)),
                c("GET", "/api/v2/user/banner/ad", "estateId=11&houseHoldId=101", cb -> new HomeRepository().requestAds(11, 101, cb))));
        HouseRepository house = new HouseRepository();
        // A filter map that getHotHouseResources sends as query parameters.
        HashMap<String, String> filter = new HashMap<>();
        filter.put("estateId", "11");
        // The numbered getHotHouseResources variants differ in which of sidx, subDay and type they
        // add. Each expect matches the tail of the query that shows those extras.
        calls.addAll(Arrays.asList(
                c("GET", "/api/v2/user/houseresource/all/areas", "limit=20&page=2", cb -> house.getAllProvinceCity(page(), cb)),
                c("GET", "/api/v2/user/houseresource/all/areas", "parentId=44&limit=20&page=2", cb -> house.getAllProvinceCity(page(), "44", cb)),
                c("GET", "/api/v2/user/houseresource/info/3", "", cb -> house.getHotHouseResourceDetail(3, cb)),
                c("GET", "/api/v2/user/houseresource/exist/areas", "", house::getAllProvinceCityExist),
                c("POST", "/api/v2/user/houseresource/save", "{\"title\":\"t\"}", cb -> house.saveHotHouseResource("{\"title\":\"t\"}", cb)),
                c("GET", "/api/v2/user/houseresource/mine/list", "limit=20&page=1", cb -> house.getMineHotHouseResources("20", "1", cb)),
                c("PUT", "/api/v2/user/houseresource/update/status/3/1", "", cb -> house.updateHouseResourcesStatus(3, 1, cb)),
                c("DELETE", "/api/v2/user/houseresource/mine/delete/3", "", cb -> house.deleteMineHouseResources(3, cb)),
                c("GET", "/api/v2/user/houseresource/list", "estateId=11", cb -> house.getHotHouseResources(filter, cb)),
                c("GET", "/api/v2/user/houseresource/list", "keyword=k&estateId=11&limit=20&page=1", cb -> house.getHotHouseResources("k", "11", "20", "1", cb)),
                c("GET", "/api/v2/user/houseresource/list", "page=1&sidx=s", cb -> house.getHotHouseResources1("k", "11", "s", "20", "1", cb)),
                c("GET", "/api/v2/user/houseresource/list", "page=1&subDay=7", cb -> house.getHotHouseResources2("k", "11", "7", "20", "1", cb)),
                c("GET", "/api/v2/user/houseresource/list", "page=1&sidx=s&subDay=7", cb -> house.getHotHouseResources3("k", "11", "s", "7", "20", "1", cb)),
                c("GET", "/api/v2/user/houseresource/list", "page=1&type=1", cb -> house.getHotHouseResources4("k", "11", "1", "20", "1", cb)),
                c("GET", "/api/v2/user/houseresource/list", "page=1&type=1&sidx=s", cb -> house.getHotHouseResources5("k", "11", "1", "s", "20", "1", cb)),
                c("GET", "/api/v2/user/houseresource/list", "page=1&type=1&subDay=7", cb -> house.getHotHouseResources6("k", "11", "1", "7", "20", "1", cb)),
                c("GET", "/api/v2/user/houseresource/list", "page=1&type=1&sidx=s&subDay=7", cb -> house.getHotHouseResources7("k", "11", "1", "s", "7", "20", "1", cb)),
                c("PUT", "/api/v2/user/houseresource/update/3", "{\"title\":\"u\"}", cb -> house.updateHotHouseResource(3, "{\"title\":\"u\"}", cb)),
                c("GET", "/api/v2/user/index/appconfig/11", "", cb -> house.getAppconfig(11, cb))));
        KeyRepository key = new KeyRepository();
        // The key and door calls put the household id in the query. The video calls send their
        // JSON text as the body.
        calls.addAll(Arrays.asList(
                c("GET", "/api/v2/user/key/ad", "houseHoldId=101", cb -> key.getKeyAd(101, cb)),
                c("GET", "/api/v2/user/redpacket/9", "", cb -> key.getRedPacket("9", cb)),
                c("GET", "/api/v2/user/opendoor/remote/dev-1", "houseHoldId=101", cb -> key.openDoor("dev-1", 101, cb)),
                c("POST", "/api/v2/user/doorguard/call", "{\"deviceUuid\":\"dev-1\"}", cb -> key.getVideoConnectInfo("{\"deviceUuid\":\"dev-1\"}", cb)),
                c("POST", "/api/v2/user/doorguard/connected", "{\"roomName\":\"r\"}", cb -> key.videoConnect("{\"roomName\":\"r\"}", cb)),
                c("POST", "/api/v2/user/doorguard/handoff", "{\"roomName\":\"r\"}", cb -> key.videoHandoff("{\"roomName\":\"r\"}", cb)),
                c("POST", "/api/v2/user/doorguard/open", "{\"roomName\":\"r\"}", cb -> key.videoOpendoor("{\"roomName\":\"r\"}", cb))));
        MessageRepository message = new MessageRepository();
        // One request serves both message lists. Only the ByType call adds type=2 to the query, as
        // the two expects show.
        MessageReq messages = new MessageReq();
        messages.userId = 7;
        messages.type = "2";
        messages.limit = "20";
        messages.page = "1";
        calls.addAll(Arrays.asList(
                c("GET", "/api/v2/user/message/list", "userId=7&limit=20&page=1", cb -> message.getMessageList(messages, cb)),
                c("GET", "/api/v2/user/message/list", "userId=7&type=2&limit=20&page=1", cb -> message.getMessageListByType(messages, cb)),
                c("GET", "/api/v2/user/message/info/5", "", cb -> message.getMessageDetail(5, cb)),
                c("GET", "/api/v2/user/message/unReadCnt", "", message::getMessageUnReadCnt)));
        NeighboarRepository bbs = new NeighboarRepository();
        // Each bbs request object has only the field its expect looks for set.
        PostFloorReq floor = new PostFloorReq();
        floor.setPostId(4);
        floor.setFloorText("reply");
        PostReq post = new PostReq();
        post.setPostName("title");
        PostGoodReq goods = new PostGoodReq();
        goods.setPostId(4);
        ReportPostReq report = new ReportPostReq();
        report.setPostId(4);
        report.setReportType("spam");
        // deleteMyPost sends postId in the query, but deletePostGoods sends it in a JSON body,
        // even though both use DELETE.
        calls.addAll(Arrays.asList(
                c("GET", "/mall/bbs/board", "boardSign=1&limit=20&page=2", cb -> bbs.getNeighboarTopicBoard(1, page(), cb)),
                c("GET", "/mall/bbs/board/3/post", "estateId=11&limit=20&page=2", cb -> bbs.getNeighboarTopicBoardPost(3, 11, page(), cb)),
                c("GET", "/mall/bbs/post/4", "", cb -> bbs.getNeighboarTopicPostContent(4, cb)),
                c("GET", "/mall/bbs/post/4/floors", "limit=20&page=2", cb -> bbs.getNeighboarTopicPostFloors(4, page(), cb)),
                c("PUT", "/mall/bbs/floor", "\"floorText\":\"reply\"", cb -> bbs.postFloor(floor, cb)),
                c("PUT", "/mall/bbs/post", "\"postName\":\"title\"", cb -> bbs.sendPost(post, cb)),
                c("DELETE", "/mall/bbs/post", "postId=4", cb -> bbs.deleteMyPost(4, cb)),
                c("PUT", "/mall/bbs/goods", "\"postId\":4", cb -> bbs.sendPostGoods(goods, cb)),
                c("DELETE", "/mall/bbs/goods", "\"postId\":4", cb -> bbs.deletePostGoods(goods, cb)),
                c("GET", "/mall/bbs/post/4/goods", "limit=20&page=2", cb -> bbs.getPostGoodList(4, page(), cb)),
                c("GET", "/mall/bbs/post/own", "boardSign=1&limit=20&page=2", cb -> bbs.getMyNeighboarTopicPost(1, page(), cb)),
                c("DELETE", "/mall/bbs/post/4", "estateId=11", cb -> bbs.deletePost(4, 11, cb)),
                c("PUT", "/mall/bbs/post/report", "\"reportType\":\"spam\"", cb -> bbs.reportPost(report, cb))));
        OrderRepository order = new OrderRepository();
        // One order-number object serves both confirmReceipt and cancelOrder, which each send it
        // as a JSON body.
        CommonOrderReq orderNo = new CommonOrderReq();
        orderNo.setOrderNo("NO1");
        calls.addAll(Arrays.asList(
                c("PUT", "/mall/app/order", "{", cb -> order.createOrder(new CreateOrderReq(), cb)),
                c("GET", "/mall/app/order", "orderStatus=1&limit=20&page=2", cb -> order.getMyOrderList(1, page(), cb)),
                c("POST", "/mall/app/order/wxPayOk", "orderNo=NO1", cb -> order.wxPayOk("NO1", cb)),
                c("POST", "/mall/app/order/confirmReceipt", "{\"orderNo\":\"NO1\"}", cb -> order.confirmReceipt(orderNo, cb)),
                c("GET", "/mall/app/order/express", "orderNo=NO1", cb -> order.expressInfo("NO1", cb)),
                c("POST", "/mall/app/order/cancel", "{\"orderNo\":\"NO1\"}", cb -> order.cancelOrder(orderNo, cb)),
                c("GET", "/mall/app/order/NO1", "", cb -> order.orderDetail("NO1", cb))));
        PassRepository pass = new PassRepository();
        CreatePassReq passReq = new CreatePassReq();
        passReq.setApplyEvent("搬家");
        // The estate and household ids passed next to passReq appear as
        // estateId=11&houseHoldId=101.
        calls.addAll(Arrays.asList(
                c("PUT", "/mall/pass/pass", "estateId=11&houseHoldId=101", cb -> pass.requestPass(passReq, 11, 101, cb)),
                c("GET", "/mall/pass/pass", "limit=20&page=2", cb -> pass.getPass(page(), cb))));
        PayPasswordRepository payPassword = new PayPasswordRepository();
        // setPayPassword sends its two values as captcha and md5PwdWithSlat pairs.
        calls.addAll(Arrays.asList(
                c("PUT", "/mall/user/pay-info/password/captcha", "", payPassword::requestPayPasswordCaptcha),
                c("GET", "/mall/user/pay-info/password/salt", "", payPassword::getPayPasswordSalt),
                c("POST", "/mall/user/pay-info/password", "captcha=1234&md5PwdWithSlat=abc", cb -> payPassword.setPayPassword("1234", "abc", cb))));
        RepairRepository repair = new RepairRepository();
        calls.addAll(Arrays.asList(
                c("POST", "/api/v2/user/repaironline/save", "{\"content\":\"灯坏了\"}", cb -> repair.saveRepaieInfo("{\"content\":\"灯坏了\"}", cb)),
                c("DELETE", "/api/v2/user/repaironline/delete", "{\"ids\":[1]}", cb -> repair.deleteRepaieInfos("{\"ids\":[1]}", cb)),
                c("GET", "/api/v2/user/repaironline/list", "limit=20&page=2", cb -> repair.getRepairInfos(page(), cb)),
                c("POST", "/api/v2/user/upload/ad/ata", "[{\"adId\":1}]", cb -> new ReportRepository().adReport("[{\"adId\":1}]", cb))));
        RoomRepository rooms = new RoomRepository();
        // The no-argument getRoomList only has to carry mobile. The located variant adds lat, lng
        // and areaCode.
        calls.addAll(Arrays.asList(
                c("GET", "/api/v2/user/rooms", "mobile", rooms::getRoomList),
                c("GET", "/api/v2/user/rooms", "lat=22.5&lng=114.0&areaCode=440305", cb -> rooms.getRoomList(22.5, 114.0, "440305", cb)),
                c("GET", "/api/v2/user/household/renew", "houseHoldId=101", cb -> rooms.renew(101, cb)),
                c("GET", "/mall/app/estate/nearby", "cityCode=4403&latitude=22.5&longitude=114.0&limit=20&page=1", cb -> rooms.getEstateNearby("4403", "22.5", "114.0", "20", "1", cb)),
                c("POST", "/api/v2/user/scan/save", "{\"qrCode\":\"q\"}", cb -> new ScanRepository().scanSave("{\"qrCode\":\"q\"}", cb))));
        ShopRepository shop = new ShopRepository();
        ShopQueryPageReq shops = new ShopQueryPageReq();
        shops.limit = "20";
        shops.page = "1";
        ShopGoodsQueryPageReq shopGoods = new ShopGoodsQueryPageReq();
        shopGoods.setQueryName("米");
        ShopLocatedReq located = new ShopLocatedReq();
        located.setShopName("小店");
        TrolleyAddReq add = new TrolleyAddReq();
        add.setGoodsId(5);
        add.setCount(2);
        TrolleyRepository trolley = new TrolleyRepository();
        // deleteTrolleyGoods sends the ids as a JSON array with DELETE.
        calls.addAll(Arrays.asList(
                c("GET", "/mall/app/shop/estate/11/list", "limit=20", cb -> shop.getShopListByEstate(11, shops, cb)),
                c("GET", "/mall/app/shop/3/portal", "", cb -> shop.getShopHome(3, cb)),
                c("GET", "/mall/goods/5", "", cb -> shop.getGoodsDetail(5, cb)),
                c("PUT", "/mall/app/shop/located", "\"shopName\":\"小店\"", cb -> shop.shopLocated(located, cb)),
                c("GET", "/mall/app/shop/category", "", shop::getShopCategory),
                c("GET", "/mall/shop/3/goodsquery", "queryName=%E7%B1%B3", cb -> shop.getShopGoods(3L, shopGoods, cb)),
                c("PUT", "/mall/user/trolley", "{\"goodsId\":5,\"count\":2}", cb -> trolley.trolleyAdd(add, cb)),
                c("GET", "/mall/user/trolley", "", trolley::getTrolleyGoods),
                c("DELETE", "/mall/user/trolley", "[1,2]", cb -> trolley.deleteTrolleyGoods(Arrays.asList(1L, 2L), cb)),
                c("GET", "/mall/user/trolley/item-count", "", trolley::getTrolleyGoodsCount),
                c("GET", "/mall/user/expand/user", "", new UserExtRepository()::getUserExtInfo)));
        // Several entries share one path, so a test has to tell their requests apart by position
        // rather than by path.
        return calls;
    }

    /** Makes the call and waits for its callback. */
    private Result send(Call call) throws InterruptedException {
        Result result = new Result();
        // The call starts here, and its callback may come later on another thread.
        call.send.accept(result);
        // Returns once either flag is set, whichever callback came.
        waitFor(() -> result.success || result.fail);
        return result;
    }

    /** A field of the parsed answer, public or through its getter; "-" when its class has none. */
    private static Object field(Object res, String name) throws Exception {
        try {
            // Public field first, then a getter, because the answer classes expose code and msg
            // differently. For name code, this tries the field code, then getCode().
            return res.getClass().getField(name).get(res);
        } catch (NoSuchFieldException e) {
            try {
                return res.getClass().getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1)).invoke(res);
            } catch (NoSuchMethodException none) {
                // "-" lets the msg check pass for answer classes that have no msg at all.
                return "-";
            }
        }
    }

    @Test
    public void eachCallSendsItsRequestWithTheTokenAndHandsOnTheAnswer() throws Exception {
        login("13800138000", "token-1");
        List<Call> calls = new ArrayList<>(open());
        calls.addAll(guarded());
        for (Call call : calls) {
            // The index taken before sending picks out this call's own request. server.last could
            // not tell apart calls that share a path.
            int before = server.requests.size();
            // Code 7 is not 0, yet success is expected: these calls hand any parsed answer to
            // onSuccess and leave the code to the caller.
            answer(call.method + call.path.replace('/', '_'), "{\"code\":7,\"msg\":\"answer of " + call + "\"}");
            Result result = send(call);
            assertTrue(call + " failed", result.success);
            // The cast goes through Number, so int, long or any other boxed numeric code is
            // accepted.
            assertEquals(call.toString(), 7, ((Number) field(result.value, "code")).intValue());
            Object msg = field(result.value, "msg");
            assertTrue(call + ": " + msg, msg.equals("-") || msg.equals("answer of " + call));
            BackendServer.Request r = server.requests.get(before);
            assertEquals(call.toString(), call.method + " " + call.path, r.method + " " + r.path);
            // The expected piece may sit in either the query or the body, so both are searched
            // together.
            assertTrue(call + ": " + r.query + " " + r.body, (r.query + " " + r.body).contains(call.expect));
            assertEquals(call.toString(), "token-1", r.token);
            // Authorization carries the same token that the server recorded.
            assertEquals(call.toString(), "token-1", r.headers.getFirst("Authorization"));
        }
    }

    @Test
    public void aNetworkFailureReachesEveryCallback() throws Exception {
        login("13800138000", "token-1");
        List<Call> calls = new ArrayList<>(open());
        calls.addAll(guarded());
        // With the server stopped, every request fails to connect.
        server.stop();
        for (Call call : calls) {
            Result result = send(call);
            assertTrue(call + " did not report the failure", result.fail);
            // A network failure reaches onFail with null rather than a CommonRes.
            assertNull(result.value);
        }
    }

    @Test
    public void anAnswerThatIsNotJsonReachesEveryCallbackAsAFailure() throws Exception {
        login("13800138000", "token-1");
        List<Call> calls = new ArrayList<>(open());
        calls.addAll(guarded());
        for (Call call : calls) {
            // An answer that cannot be parsed is reported through onFail. What it passes is not
            // checked here.
            answer(call.method + call.path.replace('/', '_'), "<html>502 Bad Gateway</html>");
            Result result = send(call);
            assertTrue(call + " did not report the failure", result.fail);
        }
    }

    @Test
    public void loggedOutCallsReturnSilentlyExceptThoseOfTheLogin() throws Exception {
        for (Call call : guarded()) {
            Result result = new Result();
            call.send.accept(result);
            // waitFor(() -> true) and the short sleep give any queued callback a turn before the
            // flags are read.
            waitFor(() -> true);
            Thread.sleep(5);
            assertFalse(call + " called back", result.success || result.fail);
        }
        // A longer pause, so that a guarded call sending late would still be seen in
        // server.requests.
        Thread.sleep(300);
        waitFor(() -> true);
        assertTrue(server.requests.toString(), server.requests.isEmpty());
        // The open calls go out even when logged out, with no token and no Authorization header.
        for (Call call : open()) {
            assertTrue(call.toString(), send(call).success);
            assertNull(call.toString(), server.last(call.path).token);
            assertNull(call.toString(), server.last(call.path).headers.getFirst("Authorization"));
        }
    }

    /** A call whose generic answer type is given by a TypeToken: the answer's data and the class it must parse into. */
    private void parses(Call call, String data, Class<?> type) throws Exception {
        // Answers with code 0 and the given data. The data field of the parsed answer is then
        // checked.
        answer(call.method + call.path.replace('/', '_'), "{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}");
        Result result = send(call);
        assertTrue(call + " failed", result.success);
        Object element = result.value.getClass().getField("data").get(result.value);
        // A page is unwrapped to its list and a list to its first element, so the class check is
        // made on one element. For example, page("{}") becomes data.list.get(0).
        if (element instanceof com.smart.community.net.entity.Page) {
            element = ((com.smart.community.net.entity.Page) element).list;
        }
        if (element instanceof List) {
            element = ((List) element).get(0);
        }
        // An exact class comparison: data that Gson parsed without its generic type comes back as
        // a map and fails here.
        assertEquals(call.toString(), type, element.getClass());
    }

    private static String page(String item) {
        // A one-item page in the shape the Page entity parses, with item as its only list entry.
        return "{\"page\":1,\"limit\":20,\"count\":1,\"list\":[" + item + "]}";
    }

    @Test
    public void genericAnswersParseIntoTheirTypes() throws Exception {
        login("13800138000", "token-1");
        ShopRepository shop = new ShopRepository();
        NeighboarRepository bbs = new NeighboarRepository();
        OrderRepository order = new OrderRepository();
        TrolleyRepository trolley = new TrolleyRepository();
        ShopQueryPageReq shops = new ShopQueryPageReq();
        ShopGoodsQueryPageReq goods = new ShopGoodsQueryPageReq();
        CommonOrderReq no = new CommonOrderReq();
        no.setOrderNo("NO1");
        parses(c("GET", "/mall/app/upload/token", "", cb -> new CommonRepository().getQnUploadToken("a", "image", cb)), "{\"key\":\"k\"}", com.smart.community.net.entity.QnToken.class);
        parses(c("POST", "/api/v2/user/doorguard/open/log/upload", "", cb -> new DoorGuardRepository().uploadOpenDoorLog(new UploadOpenDoorLogReq(), cb)), "\"ok\"", String.class);
        parses(c("DELETE", "/api/v2/user/houseresource/mine/delete/3", "", cb -> new HouseRepository().deleteMineHouseResources(3, cb)), "\"ok\"", String.class);
        // A number must arrive as Integer. Gson turns untyped numbers into Double.
        parses(c("GET", "/api/v2/user/message/unReadCnt", "", new MessageRepository()::getMessageUnReadCnt), "3", Integer.class);
        parses(c("GET", "/mall/bbs/board", "", cb -> bbs.getNeighboarTopicBoard(1, page(), cb)), page("{}"), com.smart.community.net.entity.BbsBoard.class);
        parses(c("GET", "/mall/bbs/board/3/post", "", cb -> bbs.getNeighboarTopicBoardPost(3, 11, page(), cb)), page("{}"), com.smart.community.net.entity.BbsPost.class);
        parses(c("GET", "/mall/bbs/post/4", "", cb -> bbs.getNeighboarTopicPostContent(4, cb)), "{}", com.smart.community.net.entity.BbsPost.class);
        parses(c("GET", "/mall/bbs/post/4/floors", "", cb -> bbs.getNeighboarTopicPostFloors(4, page(), cb)), page("{}"), com.smart.community.net.entity.BbsFloor.class);
        parses(c("GET", "/mall/bbs/post/4/goods", "", cb -> bbs.getPostGoodList(4, page(), cb)), page("{}"), com.smart.community.net.entity.BbsUser.class);
        parses(c("GET", "/mall/bbs/post/own", "", cb -> bbs.getMyNeighboarTopicPost(1, page(), cb)), page("{}"), com.smart.community.net.entity.BbsPost.class);
        parses(c("PUT", "/mall/bbs/post", "", cb -> bbs.sendPost(new PostReq(), cb)), "\"ok\"", String.class);
        parses(c("PUT", "/mall/app/order", "", cb -> order.createOrder(new CreateOrderReq(), cb)), "\"NO1\"", String.class);
        parses(c("GET", "/mall/app/order", "", cb -> order.getMyOrderList(1, page(), cb)), page("{}"), com.smart.community.net.entity.Order.class);
        // JSON true must arrive as Boolean, just as the string answers above must arrive as
        // String.
        parses(c("POST", "/mall/app/order/confirmReceipt", "", cb -> order.confirmReceipt(no, cb)), "true", Boolean.class);
        parses(c("GET", "/mall/app/order/express", "", cb -> order.expressInfo("NO1", cb)), "{}", com.smart.community.net.entity.ExpressInfo.class);
        parses(c("POST", "/mall/app/order/cancel", "", cb -> order.cancelOrder(no, cb)), "true", Boolean.class);
        parses(c("GET", "/mall/app/order/NO1", "", cb -> order.orderDetail("NO1", cb)), "{}", com.smart.community.net.entity.Order.class);
        parses(c("GET", "/mall/pass/pass", "", cb -> new PassRepository().getPass(page(), cb)), page("{}"), com.smart.community.net.entity.Pass.class);
        parses(c("GET", "/mall/app/estate/nearby", "", cb -> new RoomRepository().getEstateNearby("4403", "1", "2", "20", "1", cb)), page("{}"), com.smart.community.net.entity.Estate.class);
        parses(c("GET", "/mall/app/shop/estate/11/list", "", cb -> shop.getShopListByEstate(11, shops, cb)), page("{}"), com.smart.community.net.entity.Shop.class);
        parses(c("GET", "/mall/app/shop/3/portal", "", cb -> shop.getShopHome(3, cb)), "{}", com.smart.community.net.entity.Shop.class);
        parses(c("GET", "/mall/goods/5", "", cb -> shop.getGoodsDetail(5, cb)), "{}", com.smart.community.net.entity.Goods.class);
        parses(c("PUT", "/mall/app/shop/located", "", cb -> shop.shopLocated(new ShopLocatedReq(), cb)), "1", Integer.class);
        parses(c("GET", "/mall/app/shop/category", "", shop::getShopCategory), "[{}]", com.smart.community.net.entity.ShopCategory.class);
        parses(c("GET", "/mall/shop/3/goodsquery", "", cb -> shop.getShopGoods(3L, goods, cb)), page("{}"), com.smart.community.net.entity.Goods.class);
        parses(c("GET", "/mall/user/trolley", "", trolley::getTrolleyGoods), "[{}]", com.smart.community.net.entity.ShopTrolley.class);
        parses(c("GET", "/mall/user/trolley/item-count", "", trolley::getTrolleyGoodsCount), "2", Integer.class);
        parses(c("GET", "/mall/user/expand/user", "", new UserExtRepository()::getUserExtInfo), "{}", com.smart.community.net.entity.UserExtInfo.class);

        // The data here is a plain URL string. uploadFace hands it on as a UserInfoFileRes that
        // holds it in url.
        answer("POST_api_v2_user_upload_face", "{\"code\":0,\"msg\":\"ok\",\"data\":\"http://img.example/face.jpg\"}");
        String image = image();
        Result face = send(c("POST", "/api/v2/user/upload/face", "", cb -> new UserRepository().uploadFace(image, cb)));
        assertEquals("http://img.example/face.jpg", ((com.smart.community.net.res.UserInfoFileRes) face.value).url);
    }

    @Test
    public void everyRequestCarriesTheDeviceParametersAndSessionHeaders() throws Exception {
        Result result = send(c("POST", "/api/v2/user/authcode", "", cb -> new UserRepository().requestCheckCode("{}", cb)));
        assertTrue(result.success);
        BackendServer.Request before = server.last("/api/v2/user/authcode");
        // The regex fixes the order of the device parameters. Model, version and ROM vary with the
        // device, so only their presence is checked.
        assertTrue(before.query, before.query.matches("mobileModel=[^&]+&mobileType=1&mobileVersion=[^&]+&versionCode=50&versionName=2.4.11&romName=[^&]+&romVersion=.+"));
        assertNull(before.headers.getFirst("Authorization"));
        assertNull(before.headers.getFirst("tc"));
        String cc = before.headers.getFirst("cc");
        // cc is read before the login and compared again after it.
        assertTrue(cc, cc.matches("[0-9a-f]{32}"));

        // A device id is given to the telephony service. The logged-in query then carries it as
        // imei, placed after the call's own parameters.
        shadowOf((android.telephony.TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        login("13800138000", "token-1");
        assertTrue(send(c("GET", "/api/v2/user/money/list", "", cb -> new UserRepository().getBalance(page(), cb))).success);
        BackendServer.Request r = server.last("/api/v2/user/money/list");
        assertTrue(r.query, r.query.startsWith("limit=20&page=2&imei=860000000000001&mobileModel="));
        // The token header appears twice, both times with the same value.
        assertEquals(Arrays.asList("token-1", "token-1"), r.headers.get("token"));
        assertEquals("token-1", r.headers.getFirst("Authorization"));
        assertEquals("1edb09ca45", r.headers.getFirst("tc")); // 13800138000 * 3 + 91123456789, in hex
        assertEquals(cc, r.headers.getFirst("cc"));
        // cc is kept under the key cc in SPTools and reused, so it is the same before and after
        // the login.
        assertEquals(cc, com.smart.community.tools.SPTools.getValueString("cc", null));
    }

    @Test
    public void requestUserInfoStoresTheInfoAndReportsEveryFailure() throws Exception {
        login("13800138000", "token-1");
        // One-element arrays let the anonymous classes hand back what they received.
        android.content.Intent[] broadcast = new android.content.Intent[1];
        // Receives the local broadcast sent once the user info is stored.
        android.support.v4.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, android.content.Intent intent) {
                broadcast[0] = intent;
            }
        }, new android.content.IntentFilter("com.action.update.userinfo"));
        Object[] got = new Object[2];
        CommonTask.RequestUserInfoCallBack callBack = new CommonTask.RequestUserInfoCallBack() {
            @Override
            public void onSuccess(com.smart.community.net.entity.UserInfo userInfo) {
                got[0] = userInfo;
            }

            @Override
            public void onFail(CommonRes commonRes) {
                // Records code and msg, or "null" when the failure comes without a CommonRes, as a
                // network failure does.
                got[1] = commonRes == null ? "null" : commonRes.code + " " + commonRes.msg;
            }
        };
        CommonTask.requestUserInfo(callBack);
        // Waits for both the callback and the broadcast before the stored info is checked.
        waitFor(() -> got[0] != null && broadcast[0] != null);
        assertEquals("张三", ((com.smart.community.net.entity.UserInfo) got[0]).nickname);
        assertEquals("张三", com.smart.community.data.UserData.getInstance().getUserInfo().nickname);

        // A non-zero code reaches onFail with the server's own code and msg.
        answer("GET_api_v2_user_info", "{\"code\":401,\"msg\":\"expired\"}");
        CommonTask.requestUserInfo(callBack);
        waitFor(() -> got[1] != null);
        assertEquals("401 expired", got[1]);
        // An empty body is reported as code 500 with a fixed message.
        answer("GET_api_v2_user_info", "");
        got[1] = null;
        CommonTask.requestUserInfo(callBack);
        waitFor(() -> got[1] != null);
        assertEquals("500 未知错误", got[1]);
        // With the server stopped, onFail gets null.
        server.stop();
        got[1] = null;
        CommonTask.requestUserInfo(callBack);
        waitFor(() -> got[1] != null);
        assertEquals("null", got[1]);
        // None of the three failures replaced the info stored by the first request.
        assertEquals("张三", com.smart.community.data.UserData.getInstance().getUserInfo().nickname);
    }

    @Test
    public void aFileListUploadReportsOnceEveryFileIsDone() throws Exception {
        login("13800138000", "token-1");
        answer("GET_mall_app_upload_token", "{\"code\":0,\"msg\":\"ok\",\"data\":{\"key\":\"k1\",\"token\":\"up-token\",\"action\":\""
                + server.url() + "/qn/upload\",\"domain\":\"http://cdn.example\"}}");
        answer("POST_qn_upload", "{\"hash\":\"h\",\"key\":\"k1\"}");
        // Both entries are the same file, so both uploads come back with key k1.
        List<String> files = Arrays.asList(image(), image());
        Object[] done = new Object[1];
        CommonRepository common = new CommonRepository();
        common.uploadQnFileList(files, "image", (count, success, urls) -> done[0] = count + " " + success + " " + urls);
        waitFor(() -> done[0] != null);
        assertEquals("2 2 [http://cdn.example/k1, http://cdn.example/k1]", done[0]);
        BackendServer.Request upload = server.last("/qn/upload");
        assertTrue(upload.body.contains("name=\"token\"") && upload.body.contains("up-token") && upload.body.contains("name=\"key\""));
        // The token is asked for with the file's name and the type given to the upload.
        assertTrue(server.last("/mall/app/upload/token").query.startsWith("fileName=up.jpg&type=image"));

        // With the token refused, every file fails. The count stays 2, the successes 0, the URL
        // list is empty, and the callback still comes.
        answer("GET_mall_app_upload_token", "{\"code\":5,\"msg\":\"no\"}");
        done[0] = null;
        common.uploadQnFileList(files, "image", (count, success, urls) -> done[0] = count + " " + success + " " + urls);
        waitFor(() -> done[0] != null);
        assertEquals("2 0 []", done[0]);
    }
}
