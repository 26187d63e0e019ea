package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.jalmebex.request.*;
import cn.com.jalmebex.request.resp.*;

import org.junit.Test;

import java.util.List;

public class ContentTest extends ServerTestBase {

    @Test
    public void homeAdsAndNews() throws Exception {
        login("13800000001", "123456");
        List<AdsResp.data> ads = ok((Send<AdsResp>) l -> new AdsRequest(ctx, l).fetchData()).getData();
        assertEquals("99.00", ads.get(0).getShopPrice());
        assertEquals("http://news.example/f/view/a1.html", ads.get(1).getArticleUrl());
        assertTrue(ok((Send<AdsBannerBean>) l -> new AdsBannerRequest(ctx, l).fetchData()).getData().size() > 1);

        ArticlesResp news = ok(l -> new ArticlesRequest(ctx, l).fetchData(1, 2));
        assertEquals(11, news.getMaxPage());
        assertEquals("社区义诊活动", news.getData().get(0).getTitle());
        ArticlesDetailsResp a = ok(l -> new ArticleDataRequest(ctx, l).fetchData("a3"));
        ArticlesDetailsResp again = ok(l -> new ArticleDataRequest(ctx, l).fetchData("a3"));
        assertEquals(Integer.parseInt(a.getData().getHits()) + 1, Integer.parseInt(again.getData().getHits()));
        assertTrue(ok((Send<ArticleDataSeeResp>) l -> new ArticleDataSeeRequest(ctx, l).fetchData("11111")).getData().getContent().contains("用户协议"));
    }

    private LinliArticlesResp.DataBean post(String id) throws Exception {
        for (LinliArticlesResp.DataBean d : ok((Send<LinliArticlesResp>) l -> new LinliArticlesRequest(ctx, l).fetchData(1, 20, "")).getData())
            if (d.getArticleId().equals(id)) return d;
        throw new AssertionError(id + " not listed");
    }

    @Test
    public void neighbourPostsTakeCommentsAndPraise() throws Exception {
        login("13800000001", "123456");
        assertEquals("0", post("la3").getIsPraise());
        ok((Send<CommResp>) l -> new MobileSaveRequest(ctx, l).fetchData("la3", 1));
        assertEquals("1", post("la3").getIsPraise());
        ok((Send<CommResp>) l -> new MobileSaveRequest(ctx, l).fetchData("la3", 0));
        assertEquals("0", post("la3").getIsPraise());

        ok((Send<CommResp>) l -> new MobileSaveLinliRequest(ctx, l).fetchData("ee8b8cf4f2cf4fb7967121ad32045661", "la3", "我家有梯子"));
        List<MobileGetLinliResp.DataBean.CvListBean> cv = ok((Send<MobileGetLinliResp>) l -> new MobileGetLinliRequest(ctx, l).fetchData("la3")).getData().getCvList();
        assertEquals("我家有梯子", cv.get(cv.size() - 1).getContent());
        assertEquals("张三", cv.get(cv.size() - 1).getCommenterName());
    }

    @Test
    public void noticeReadFlagSticks() throws Exception {
        login("13800000002", "123456");
        NotifyResp.DataBean first = ok((Send<NotifyResp>) l -> new NotifyRequest(ctx, l).fetchData(1)).getData().get(0);
        assertEquals(0, first.getRead_flag());
        ok((Send<CommResp>) l -> new UpdateReadFlagRequest(ctx, l).fetchData(first.getId()));
        assertEquals(1, ok((Send<NotifyResp>) l -> new NotifyRequest(ctx, l).fetchData(1)).getData().get(0).getRead_flag());
    }

    @Test
    public void repairsAndTheirComments() throws Exception {
        login("13800000001", "123456");
        MobileApplyResp.DataBean done = ok((Send<MobileApplyResp>) l -> new MobileApplyRequest(ctx, l).fetchData(1)).getData()
                .stream().filter(r -> r.getHandleStatus() == 2).findFirst().get(); // the handled one of the seed
        MobileGetApplyResp.DataBean detail = ok((Send<MobileGetApplyResp>) l -> new MobileGetApplyRequest(ctx, l).fetchData(done.getApplyId())).getData();
        assertEquals("已更换水管接头。", detail.getHandledescription());
        ok((Send<MoblieCategoryResp>) l -> new MoblieCategoryRequest(ctx, l).fetchData(""));

        ok((Send<CommResp>) l -> new MobileSaveDinDanRequest(ctx, l).fetchData(done.getApplyId(), "回复王师傅：谢谢"));
        List<MobileGetBsbxResp.DataBean> c = ok((Send<MobileGetBsbxResp>) l -> new MobileGetBsbxRequest(ctx, l).fetchData(done.getApplyId())).getData();
        assertEquals("回复王师傅：谢谢", c.get(c.size() - 1).getContent());
    }
}
