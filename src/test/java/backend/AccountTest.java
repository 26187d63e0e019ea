package backend;

import static org.junit.Assert.assertEquals;

import cn.com.jalmebex.request.*;
import cn.com.jalmebex.request.resp.*;

import org.junit.Test;

public class AccountTest extends ServerTestBase {

    @Test
    public void registerNeedsTheSmsCodeAndLoginTheRightPassword() throws Exception {
        String mobile = "13612345678";
        assertEquals("验证码已发送", ok((Send<CommResp>) l -> new MobileCodeRequest(ctx, l).fetchData(mobile)).getMessage());
        assertEquals("803:验证码错误", call((Send<CommResp>) l -> new RegisterUserRequest(ctx, l).fetchData(mobile, "pw1", "000000x")));
        ok((Send<CommResp>) l -> new RegisterUserRequest(ctx, l).fetchData(mobile, "pw1", smsCode(mobile)));

        assertEquals("803:用户名或密码错误", call((Send<LoginResp>) l -> new LoginRequest(ctx, l).fetchData(mobile, "pw2")));
        LoginResp.singleObject user = login(mobile, "pw1").getSingleObject();
        assertEquals(mobile, user.getMobile());
        assertEquals("", user.getProprietorId());
        assertEquals(0, user.getSysCommunityVoListBean().size());
        ok((Send<CommResp>) l -> new TongJiRequest(ctx, l).fetchData());
        assertEquals("400-800-0000", ok((Send<CusPhoneResp>) l -> new CusPhoneRequest(ctx, l).fetchData()).getData().getCusPhone());
    }

    @Test
    public void changeAndResetChangeWhatLoginChecks() throws Exception {
        String mobile = newUser("old").getSingleObject().getMobile();
        assertEquals("803:原密码错误", call((Send<CommResp>) l -> new UpdatePasswordRequest(ctx, l).fetchData("new", "wrong")));
        ok((Send<CommResp>) l -> new UpdatePasswordRequest(ctx, l).fetchData("new", "old"));
        assertEquals("803:用户名或密码错误", call((Send<LoginResp>) l -> new LoginRequest(ctx, l).fetchData(mobile, "old")));
        login(mobile, "new");

        ok((Send<CommResp>) l -> new MobileCodeRequest(ctx, l).fetchData(mobile));
        ok((Send<CommResp>) l -> new ForgetPwdRequest(ctx, l).fetchData(mobile, "reset", smsCode(mobile)));
        login(mobile, "reset");
    }
}
