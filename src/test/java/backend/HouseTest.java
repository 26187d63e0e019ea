package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.jalmebex.request.*;
import cn.com.jalmebex.request.resp.*;
import cn.com.jalmebex.utils.LocalSaveUtils;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class HouseTest extends ServerTestBase {

    /** Picks a room as AddHouseActivity and VillageActivity do, and binds it with the code sent to the room's phone. */
    private BindCommunityResp bind(String communityId, int room) throws Exception {
        CommunityResp.DataBean r = ok((Send<CommunityResp>) l -> new CommunityRequest(ctx, l).fetchData(communityId)).getData().get(room);
        ok((Send<CommResp>) l -> new MobileCodeRequest(ctx, l).fetchBindMobileCodeData(r.getPhone()));
        BindCommunityResp resp = ok(l -> new BindCommunitySaveRequest(ctx, l).fetchData(r.getId(), "王五", "租户", smsCode(r.getPhone())));
        LoginResp user = LocalSaveUtils.fetchUserInfo(ctx);
        user.getSingleObject().setProprietorId(resp.getSingleObject().getProprietorsId());
        LocalSaveUtils.saveUser(ctx, user);
        return resp;
    }

    private List<FindByBindRootResp.DataBean> houses() throws Exception {
        return ok((Send<FindByBindRootResp>) l -> new FindByBindRootRequest(ctx, l).fetchData()).getData();
    }

    @Test
    public void bindSwitchDefaultOpenDoorsAndUnbind() throws Exception {
        newUser("pw");
        List<CommunityResp.DataBean> communities = ok((Send<CommunityResp>) l -> new CommunityRequest(ctx, l).fetchData("")).getData();
        assertEquals("阳光小区", communities.get(0).getName());
        assertEquals("803:验证码错误", call((Send<BindCommunityResp>) l -> new BindCommunitySaveRequest(ctx, l).fetchData("r201", "王五", "租户", "1")));

        assertEquals("阳光小区2栋1单元201", bind("c1", 2).getSingleObject().getCombinationName());
        String roomInC2 = bind("c2", 1).getSingleObject().getRoomId();
        assertEquals("c1", houses().get(0).getCommunityId());
        assertEquals(2, houses().size());
        ok((Send<IndByBindDataResp>) l -> new IndByBindDataRequest(ctx, l).fetchData());

        DefaultCommunityResp def = ok(l -> new DefaultCommunityRequest(ctx, l).fetchDefaultData("c2"));
        assertEquals("c2", def.getData().get(0).getCommunityId());
        assertEquals("c2", houses().get(0).getCommunityId());
        VerifyIdentidyResp doors = ok(l -> new VerifyIdentidyRequest(ctx, l).fetchData());
        assertEquals(Arrays.asList("D0004", "D0001", "D0003"), Arrays.asList(doors.getData().getCode()));
        assertEquals("绿地花园大门", doors.getData().getName()[0]);
        assertTrue(ok((Send<StewardTelResp>) l -> new StewardTelRequest(ctx, l).fetchData("c2")).getData().size() > 0);

        ok((Send<CommResp>) l -> new BindCommunityRequest(ctx, l).fetchCanleData(roomInC2));
        assertEquals(1, houses().size());
        assertEquals("803:未找到该房屋的绑定", call((Send<CommResp>) l -> new BindCommunityRequest(ctx, l).fetchCanleData(roomInC2)));
    }
}
