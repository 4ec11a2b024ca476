/*
 * Parses a fixed JSON description into FramePackage objects and turns the first package's Describe
 * list into MonkeyFrame objects, one per entry, kept in a single lazily created instance. The JSON
 * holds one package with five layouts on an 828x1472 canvas. The five layouts share the same
 * decorations and differ only in their main image and photo frame rectangle. pickRandomFrame picks
 * an index from the nicknames array and uses it to index the frame list, so the two must match in
 * count and order. applyPortraits loads the two parent portraits into the shared CaptionRenderer.
 * The static predicates sort decoration image names into top, bottom and tip groups by substring.
 */
package me.velvofen.monkey;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.velvofen.quatrain.caption.CaptionRenderer;
import me.velvofen.quatrain.frame.FrameLayout2;
import me.velvofen.quatrain.frame.base.Describe;
import me.velvofen.quatrain.frame.base.FramePackage;

public class MonkeyFrameFactory {

  /**
   * Created on the first getInstance call and then reused, so every caller shares the same frame
   * objects.
   */
  private static MonkeyFrameFactory instance;

  /**
   * Index i names the frame built from the i-th Describe in the JSON. Both have five entries, and
   * pickRandomFrame relies on that match.
   */
  private static final String[] nicknames = {"混世魔猴", "窜天猴", "霸道总裁猴", "稀有猴种", "大胃王猴"};
  public static final String[] slogans = {"本宝宝正是舞王尼古拉斯 · 二妞，靠舞姿不靠颜值",
      "成年宝宝长残概率97%，造化感人，领跑全球",
      "说本宝宝丑的，宝宝心疼你年纪轻轻就瞎了",
      "本宝宝，一个可爱又迷人的反派角色",
      "用一个词形容我家宝宝的颜值，那就是：有趣",
      "本宝宝颜值不稳定，开心时上天，不开心时爆炸",
      "本宝宝注定要开最贵的车，喝最烈的酒，泡最靓的妞",
      "我家宝宝就是整容院的满分模板，不服你也生一个咯~",
      "没有什么是本宝宝刷脸解决不了的，如果有，那就两次",
      "你们对本宝宝还有什么要求？颜值即是正义！"
  };

  /**
   * Runs as a field initializer, before the constructor body, so the constructor can read element
   * 0. The two portrait decorations, with parseFrom 2, use the same imageName keys that
   * applyPortraits caches under.
   */
  private List<FramePackage> packages = JSONArray.parseArray(
      "[{\"ID\":\"monkey\",\"describeList\":[{\"name\":\"\",\"ID\":\"hun_shi_mo_hou\",\"packageId\":\"monkey\",\"icon\":\"\",\"background\":{\"color\":4291050820,\"shaderName\":\"\"},\"maxLineCount\":4,\"decorateList\":[{\"imageName\":\"portrait_father\",\"parseFrom\":2,\"area\":{\"x\":137,\"y\":351,\"width\":166,\"height\":166}},{\"imageName\":\"portrait_mother\",\"parseFrom\":2,\"area\":{\"x\":525,\"y\":351,\"width\":166,\"height\":166}},{\"imageName\":\"at_monkey_left_bottom_1\",\"area\":{\"x\":0,\"y\":836,\"width\":298,\"height\":634}},{\"imageName\":\"at_monkey_right_bottom_1\",\"area\":{\"x\":581,\"y\":833,\"width\":247,\"height\":637}},{\"imageName\":\"at_monkey_left_top_1\",\"area\":{\"x\":0,\"y\":0,\"width\":227,\"height\":137}},{\"imageName\":\"at_monkey_right_top_1\",\"area\":{\"x\":637,\"y\":0,\"width\":191,\"height\":121}},{\"imageName\":\"at_monkey_main_01\",\"area\":{\"x\":0,\"y\":0,\"width\":828,\"height\":1145}},{\"imageName\":\"at_monkey_text_background\",\"area\":{\"x\":44,\"y\":998,\"width\":740,\"height\":292}},{\"imageName\":\"at_monkey_tip\",\"area\":{\"x\":203,\"y\":1358,\"width\":422,\"height\":36}},{\"imageName\":\"at_monkey_text_stamp\",\"area\":{\"x\":76,\"y\":1026,\"width\":236,\"height\":236}},],\"fontId\":\"Heiti\",\"align\":\"left\",\"size\":{\"x\":0,\"y\":0,\"width\":828,\"height\":1472},\"photoFrame\":{\"x\":279,\"y\":630,\"width\":270,\"height\":270},\"wordsFrame\":{\"x\":336,\"y\":1026,\"width\":412,\"height\":236},\"wordsColor\":4278190080},{\"name\":\"\",\"ID\":\"cuan_tian_hou\",\"packageId\":\"monkey\",\"icon\":\"\",\"background\":{\"color\":4291050820,\"shaderName\":\"\"},\"maxLineCount\":4,\"decorateList\":[{\"imageName\":\"portrait_father\",\"parseFrom\":2,\"area\":{\"x\":137,\"y\":351,\"width\":166,\"height\":166}},{\"imageName\":\"portrait_mother\",\"parseFrom\":2,\"area\":{\"x\":525,\"y\":351,\"width\":166,\"height\":166}},{\"imageName\":\"at_monkey_left_bottom_1\",\"area\":{\"x\":0,\"y\":836,\"width\":298,\"height\":634}},{\"imageName\":\"at_monkey_right_bottom_1\",\"area\":{\"x\":581,\"y\":833,\"width\":247,\"height\":637}},{\"imageName\":\"at_monkey_left_top_1\",\"area\":{\"x\":0,\"y\":0,\"width\":227,\"height\":137}},{\"imageName\":\"at_monkey_right_top_1\",\"area\":{\"x\":637,\"y\":0,\"width\":191,\"height\":121}},{\"imageName\":\"at_monkey_main_02\",\"area\":{\"x\":0,\"y\":0,\"width\":828,\"height\":1145}},{\"imageName\":\"at_monkey_text_background\",\"area\":{\"x\":44,\"y\":998,\"width\":740,\"height\":292}},{\"imageName\":\"at_monkey_tip\",\"area\":{\"x\":203,\"y\":1358,\"width\":422,\"height\":36}},{\"imageName\":\"at_monkey_text_stamp\",\"area\":{\"x\":76,\"y\":1026,\"width\":236,\"height\":236}},],\"fontId\":\"Heiti\",\"align\":\"left\",\"size\":{\"x\":0,\"y\":0,\"width\":828,\"height\":1472},\"photoFrame\":{\"x\":290,\"y\":652,\"width\":248,\"height\":248},\"wordsFrame\":{\"x\":336,\"y\":1026,\"width\":412,\"height\":236},\"wordsColor\":4278190080},{\"name\":\"\",\"ID\":\"zong_cai\",\"packageId\":\"monkey\",\"icon\":\"\",\"background\":{\"color\":4291050820,\"shaderName\":\"\"},\"maxLineCount\":4,\"decorateList\":[{\"imageName\":\"portrait_father\",\"parseFrom\":2,\"area\":{\"x\":137,\"y\":351,\"width\":166,\"height\":166}},{\"imageName\":\"portrait_mother\",\"parseFrom\":2,\"area\":{\"x\":525,\"y\":351,\"width\":166,\"height\":166}},{\"imageName\":\"at_monkey_left_bottom_1\",\"area\":{\"x\":0,\"y\":836,\"width\":298,\"height\":634}},{\"imageName\":\"at_monkey_right_bottom_1\",\"area\":{\"x\":581,\"y\":833,\"width\":247,\"height\":637}},{\"imageName\":\"at_monkey_left_top_1\",\"area\":{\"x\":0,\"y\":0,\"width\":227,\"height\":137}},{\"imageName\":\"at_monkey_right_top_1\",\"area\":{\"x\":637,\"y\":0,\"width\":191,\"height\":121}},{\"imageName\":\"at_monkey_main_03\",\"area\":{\"x\":0,\"y\":0,\"width\":828,\"height\":1145}},{\"imageName\":\"at_monkey_text_background\",\"area\":{\"x\":44,\"y\":998,\"width\":740,\"height\":292}},{\"imageName\":\"at_monkey_tip\",\"area\":{\"x\":203,\"y\":1358,\"width\":422,\"height\":36}},{\"imageName\":\"at_monkey_text_stamp\",\"area\":{\"x\":76,\"y\":1026,\"width\":236,\"height\":236}},],\"fontId\":\"Heiti\",\"align\":\"left\",\"size\":{\"x\":0,\"y\":0,\"width\":828,\"height\":1472},\"photoFrame\":{\"x\":294,\"y\":641,\"width\":248,\"height\":248},\"wordsFrame\":{\"x\":336,\"y\":1026,\"width\":412,\"height\":236},\"wordsColor\":4278190080},{\"name\":\"\",\"ID\":\"xi_you\",\"packageId\":\"monkey\",\"icon\":\"\",\"background\":{\"color\":4291050820,\"shaderName\":\"\"},\"maxLineCount\":4,\"decorateList\":[{\"imageName\":\"portrait_father\",\"parseFrom\":2,\"area\":{\"x\":137,\"y\":351,\"width\":166,\"height\":166}},{\"imageName\":\"portrait_mother\",\"parseFrom\":2,\"area\":{\"x\":525,\"y\":351,\"width\":166,\"height\":166}},{\"imageName\":\"at_monkey_left_bottom_1\",\"area\":{\"x\":0,\"y\":836,\"width\":298,\"height\":634}},{\"imageName\":\"at_monkey_right_bottom_1\",\"area\":{\"x\":581,\"y\":833,\"width\":247,\"height\":637}},{\"imageName\":\"at_monkey_left_top_1\",\"area\":{\"x\":0,\"y\":0,\"width\":227,\"height\":137}},{\"imageName\":\"at_monkey_right_top_1\",\"area\":{\"x\":637,\"y\":0,\"width\":191,\"height\":121}},{\"imageName\":\"at_monkey_main_04\",\"area\":{\"x\":0,\"y\":0,\"width\":828,\"height\":1145}},{\"imageName\":\"at_monkey_text_background\",\"area\":{\"x\":44,\"y\":998,\"width\":740,\"height\":292}},{\"imageName\":\"at_monkey_tip\",\"area\":{\"x\":203,\"y\":1358,\"width\":422,\"height\":36}},{\"imageName\":\"at_monkey_text_stamp\",\"area\":{\"x\":76,\"y\":1026,\"width\":236,\"height\":236}},],\"fontId\":\"Heiti\",\"align\":\"left\",\"size\":{\"x\":0,\"y\":0,\"width\":828,\"height\":1472},\"photoFrame\":{\"x\":298,\"y\":656,\"width\":232,\"height\":232},\"wordsFrame\":{\"x\":336,\"y\":1026,\"width\":412,\"height\":236},\"wordsColor\":4278190080},{\"name\":\"\",\"ID\":\"da_wei_wang\",\"packageId\":\"monkey\",\"icon\":\"\",\"background\":{\"color\":4291050820,\"shaderName\":\"\"},\"maxLineCount\":4,\"decorateList\":[{\"imageName\":\"portrait_father\",\"parseFrom\":2,\"area\":{\"x\":137,\"y\":351,\"width\":166,\"height\":166}},{\"imageName\":\"portrait_mother\",\"parseFrom\":2,\"area\":{\"x\":525,\"y\":351,\"width\":166,\"height\":166}},{\"imageName\":\"at_monkey_left_bottom_1\",\"area\":{\"x\":0,\"y\":836,\"width\":298,\"height\":634}},{\"imageName\":\"at_monkey_right_bottom_1\",\"area\":{\"x\":581,\"y\":833,\"width\":247,\"height\":637}},{\"imageName\":\"at_monkey_left_top_1\",\"area\":{\"x\":0,\"y\":0,\"width\":227,\"height\":137}},{\"imageName\":\"at_monkey_right_top_1\",\"area\":{\"x\":637,\"y\":0,\"width\":191,\"height\":121}},{\"imageName\":\"at_monkey_main_05\",\"area\":{\"x\":0,\"y\":0,\"width\":828,\"height\":1145}},{\"imageName\":\"at_monkey_text_background\",\"area\":{\"x\":44,\"y\":998,\"width\":740,\"height\":292}},{\"imageName\":\"at_monkey_tip\",\"area\":{\"x\":203,\"y\":1358,\"width\":422,\"height\":36}},{\"imageName\":\"at_monkey_text_stamp\",\"area\":{\"x\":76,\"y\":1026,\"width\":236,\"height\":236}},],\"fontId\":\"Heiti\",\"align\":\"left\",\"size\":{\"x\":0,\"y\":0,\"width\":828,\"height\":1472},\"photoFrame\":{\"x\":290,\"y\":640,\"width\":248,\"height\":248},\"wordsFrame\":{\"x\":336,\"y\":1026,\"width\":412,\"height\":236},\"wordsColor\":4278190080},]},]",
      FramePackage.class);

  private List<FrameLayout2> frames;

  /**
   * Keeps the Describe list order, and that order is what pickRandomFrame's index refers to. An
   * empty list yields an empty result.
   */
  public static List<FrameLayout2> buildFrames(FramePackage pack) {
    List<FrameLayout2> list = new ArrayList<>();
    for (Describe describe : pack.getDescribeList()) {
      list.add(new MonkeyFrame(describe));
    }
    return list;
  }

  /**
   * Builds frames only from the first package; the JSON defines just that one.
   */
  private MonkeyFrameFactory() {
    frames = buildFrames(packages.get(0));
  }


  public static MonkeyFrameFactory getInstance() {
    if (instance == null) {
      instance = new MonkeyFrameFactory();
    }
    return instance;
  }

  /**
   * All three bitmaps go into the single shared CaptionRenderer. release(true) is called first,
   * and then the base bitmap and the two portraits are set. The cache keys portrait_father and
   * portrait_mother equal the imageName of the two portrait decorations in the JSON.
   */
  public static void applyPortraits(Bitmap portraitFather, Bitmap portraitMother, Bitmap
      targetBitmap) {
    CaptionRenderer.getInstance().release(true);
    CaptionRenderer.getInstance().setBaseBitmap(targetBitmap);
    CaptionRenderer.getInstance().cacheBitmap(portraitFather, "portrait_father");
    CaptionRenderer.getInstance().cacheBitmap(portraitMother, "portrait_mother");
  }

  /**
   * Substring test: at_monkey_left_bottom_1 matches on bottom, at_monkey_text_background and
   * at_monkey_text_stamp match on text, and at_monkey_tip matches on tip. at_monkey_main_01 and
   * portrait_father match none of these. A null name throws NullPointerException.
   */
  public static boolean isBottomElement(String imageName) {
    return imageName.contains("bottom") || imageName.contains("tip") || imageName.contains
        ("text");
  }

  /**
   * Matches at_monkey_left_top_1 and at_monkey_right_top_1. The main images and portraits are
   * neither top nor bottom elements.
   */
  public static boolean isTopElement(String imageName) {
    if (imageName.contains("top")) {
      return true;
    }
    return false;
  }

  /**
   * Any name that passes this test also passes isBottomElement, since that test checks for tip
   * too.
   */
  public static boolean isTipElement(String imageName) {
    return imageName.contains("tip");
  }

  public FrameLayout2 pickRandomFrame(int score, String text) {
    // nextFloat is in [0, 1), so multiplying by 5 and truncating gives 0 to 4. For example, 0.63
    // gives 3.15, so index 3 picks the xi_you frame and the fourth nickname.
    int random = (int) (new Random().nextFloat() * nicknames.length);
    // Returns a shared frame, not a copy. A later pick of the same index overwrites the score,
    // nickname and text seen by earlier callers.
    MonkeyFrame monkeyFrame = (MonkeyFrame) frames.get(random);
    monkeyFrame.setScore(score);
    monkeyFrame.setNickname(nicknames[random]);
    monkeyFrame.setText(text);
    return monkeyFrame;
  }

  /**
   * Returns the internal list itself, the same objects that pickRandomFrame updates.
   */
  public List<FrameLayout2> getFrames() {
    return frames;
  }

}
