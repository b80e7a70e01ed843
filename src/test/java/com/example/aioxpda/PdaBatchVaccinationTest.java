package com.example.aioxpda;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Batch vaccination (home's 批量接种 -> sites -> the children due at a site) and
 * the re-vaccination search (重置接种), against the stand-in vaccine server, signed in as admin
 * (U001, role 2) in region 1.
 */
public class PdaBatchVaccinationTest extends StandIns {
    private static final String HEP_B = "81000120240100100001", MMR = "81000220240201500001",
            POLIO = "81000320240300800001", NOT_DUE = "接种日期不是今天，请重新设置";

    @Before
    public void signedIn() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("role", Context.MODE_PRIVATE).edit().putString("bjid", "1").putString("roleid", "2").commit();
        app.getSharedPreferences("USER", Context.MODE_PRIVATE).edit().putString("userid", "U001").commit();
    }

    @Test
    public void vaccinatesAChildDueAtTodaysSite() throws Exception {
        PlchochildActivity s = site(0);
        assertEquals("朝阳区实验小学", text(s, R.id.jzdd));
        assertEquals("左上臂", text(s, R.id.wet));
        ListView kids = s.findViewById(R.id.childelist);
        waitFor(() -> kids.getAdapter() != null);
        assertEquals(Arrays.asList("张小明", "李小红"), column(kids, R.id.sname));
        kids.performItemClick(null, 1, 1);

        EditText code = s.findViewById(R.id.editnumber);
        code.setText("81000299999999999999");
        waitFor(() -> "疫苗码不存在：81000299999999999999".equals(ShadowToast.getTextOfLatestToast()));
        code.setText(MMR);
        waitFor(() -> MMR.equals(text(s, R.id.dm)));
        assertEquals("麻腮风联合减毒活疫苗", text(s, R.id.ym));
        assertEquals("", code.getText().toString());

        s.findViewById(R.id.wet).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("右上臂", text(s, R.id.wet));

        Adapter before = kids.getAdapter();
        s.findViewById(R.id.okbut).performClick();
        waitFor(() -> "接种成功".equals(ShadowToast.getTextOfLatestToast()) && kids.getAdapter() != before);
        assertEquals("", text(s, R.id.ym));
        assertEquals("", text(s, R.id.dm));
        assertEquals(Arrays.asList("张小明"), column(kids, R.id.sname));

        // The reload dropped the chosen child: confirm asks for one, and does not send 李小红's dose again.
        type(code, MMR); // key by key: it goes with Enter
        waitFor(() -> MMR.equals(text(s, R.id.dm)));
        s.findViewById(R.id.okbut).performClick();
        assertEquals("请选择受种者", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reVaccinatesAChildFoundBySearch() throws Exception {
        PlchochildActivity s = site(1);
        s.findViewById(R.id.czjz).performClick();
        BatchActivity b = Robolectric.buildActivity(BatchActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        assertEquals("海淀区阳光幼儿园", text(b, R.id.dschool));

        ((EditText) b.findViewById(R.id.childid)).setText("1101");
        ((EditText) b.findViewById(R.id.childphone)).setText("138");
        ((EditText) b.findViewById(R.id.childks)).setText("X");
        ((EditText) b.findViewById(R.id.childname)).setText("小");
        b.findViewById(R.id.man).performClick();
        b.findViewById(R.id.url3).performClick();
        ListView kids = search(b);
        assertEquals(Arrays.asList("张小明", "王小刚"), column(kids, R.id.sname));
        kids.performItemClick(null, 1, 1);

        type(b.findViewById(R.id.dzjgm), HEP_B); // key by key: it goes with Enter
        waitFor(() -> HEP_B.equals(text(b, R.id.jmnumber)));
        assertEquals("乙肝疫苗", text(b, R.id.yimiao));
        b.findViewById(R.id.bwbutton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("左大腿", text(b, R.id.bwtext));

        b.findViewById(R.id.okcho).performClick();
        waitFor(() -> "接种完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(b, R.id.yimiao));
        // 王小刚's open 乙肝 dose at the site is now given: the site lists only 张小明.
        assertEquals(Arrays.asList("张小明"), due(s.getIntent()));
    }

    /** A site dated another day warns on opening and on confirm, and sends nothing. */
    @Test
    public void onlyATodaysSiteConfirms() throws Exception {
        PlchochildActivity s = site(2);
        assertEquals(NOT_DUE, ShadowToast.getTextOfLatestToast());
        ListView kids = s.findViewById(R.id.childelist);
        waitFor(() -> kids.getAdapter() != null);
        kids.performItemClick(null, 0, 0);
        ((EditText) s.findViewById(R.id.editnumber)).setText(POLIO);
        waitFor(() -> POLIO.equals(text(s, R.id.dm)));

        int shown = ShadowToast.shownToastCount();
        s.findViewById(R.id.okbut).performClick();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals(NOT_DUE, ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("赵小丽"), due(s.getIntent()));
        assertEquals(POLIO, text(s, R.id.dm));
    }

    /** Both screens turn the site's part name and a pick from the part list into the same code. */
    @Test
    public void partNamesAndPicksGiveTheSameCodes() {
        Intent it = new Intent().putExtra("scoolid", "S003").putExtra("sc", "x").putExtra("jzbw", "其他")
                .putExtra("vaccdata", "2020-09-01");
        PlchochildActivity s = Robolectric.buildActivity(PlchochildActivity.class, it).setup().get();
        BatchActivity b = Robolectric.buildActivity(BatchActivity.class, it).setup().get();
        assertEquals(9, s.par);
        assertEquals(9, b.par);
        s.findViewById(R.id.wet).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        b.findViewById(R.id.bwbutton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("左大腿", text(s, R.id.wet));
        assertEquals("左大腿", text(b, R.id.bwtext));
        assertEquals(3, s.par);
        assertEquals(3, b.par);
    }

    /** The picked birth date is sent zero-padded as yyyy-MM-dd; the 已审核 box picks the checkState. */
    @Test
    public void pickedBirthDateAndCheckStateNarrowTheSearch() throws Exception {
        Intent it = new Intent().putExtra("scoolid", "S001").putExtra("sc", "朝阳区实验小学").putExtra("jzbw", "左上臂");
        BatchActivity b = Robolectric.buildActivity(BatchActivity.class, it).setup().get();
        Object[][] cases = {{2019, 0, 5, false, "2019-01-05", "陈小龙"}, {2019, 0, 5, true, "2019-01-05", "王小刚"}};
        for (Object[] c : cases) {
            b.findViewById(R.id.imgdate).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
            picker.updateDate((Integer) c[0], (Integer) c[1], (Integer) c[2]);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[4], text(b, R.id.budate));
            ((CheckBox) b.findViewById(R.id.url3)).setChecked((Boolean) c[3]);
            assertEquals(Arrays.asList(c[5]), column(search(b), R.id.sname));
        }
    }

    /** Home -> 批量接种 -> the site list, then the site screen of one row. */
    private PlchochildActivity site(int row) throws Exception {
        ZhuyeActivity home = Robolectric.setupActivity(ZhuyeActivity.class);
        home.findViewById(R.id.pljz).performClick();
        PljzActivity sites = Robolectric.buildActivity(PljzActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = sites.findViewById(R.id.schoollist);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("朝阳区实验小学", "海淀区阳光幼儿园", "东城区社区卫生服务中心"), column(list, R.id.ddnumber));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(Arrays.asList("接种日期：" + today, "接种日期：" + today, "接种日期：2020-09-01"), column(list, R.id.datatime));
        list.performItemClick(null, row, row);
        return Robolectric.buildActivity(PlchochildActivity.class, shadowOf(sites).getNextStartedActivity()).setup().get();
    }

    /** The names a freshly opened site screen lists as due. */
    private List<String> due(Intent site) throws Exception {
        ListView kids = Robolectric.buildActivity(PlchochildActivity.class, site).setup().get().findViewById(R.id.childelist);
        waitFor(() -> kids.getAdapter() != null);
        return column(kids, R.id.sname);
    }

    private static ListView search(BatchActivity b) throws Exception {
        ListView kids = b.findViewById(R.id.listvew);
        Adapter before = kids.getAdapter();
        b.findViewById(R.id.buttche).performClick();
        waitFor(() -> kids.getAdapter() != before);
        return kids;
    }
}
