/*
 * Builds fixed sample model objects from hard-coded literals: goods lists, goods categories,
 * recommended goods, join records, a blank detail object and an empty cart. Each static method
 * creates new objects and a new list on every call, so callers can modify what they get without
 * affecting later calls. Nothing here touches the network or shared state, and only the
 * join-record timestamps depend on the clock.
 */
package com.telvivo.sztw.other.testserver;

import com.telvivo.sztw.model.GoodDetailVO;
import com.telvivo.sztw.model.GoodModleVO;
import com.telvivo.sztw.model.GoodRecommendVO;
import com.telvivo.sztw.model.GoodVO;
import com.telvivo.sztw.model.JoinRecodVO;
import com.telvivo.sztw.model.ShopCarGoodVO;

import java.util.ArrayList;
import java.util.List;

public class EmulateServerData {

	/**
	 * Returns three GoodVO entries whose fields are all identical, including the id "123", so any
	 * lookup by id sees duplicates.
	 */
	public static ArrayList<GoodVO> getTestGoodVOList(){
		ArrayList<GoodVO> datas = new ArrayList<GoodVO>();
		GoodVO gv1=new GoodVO();
		gv1.setId("123");
		gv1.setThumbnail("http://pic.58pic.com/58pic/15/84/57/10758PICfED_1024.jpg");
		gv1.setGood_name("82度超广角目镜片 冲淡氮气");
		gv1.setGood_price("8000");
		gv1.setJoin_number("6000");
		datas.add(gv1);
		
		GoodVO gv2=new GoodVO();
		gv2.setId("123");
		gv2.setThumbnail("http://pic.58pic.com/58pic/15/84/57/10758PICfED_1024.jpg");
		gv2.setGood_name("82度超广角目镜片 冲淡氮气");
		gv2.setGood_price("8000");
		gv2.setJoin_number("6000");
		datas.add(gv2);
		
		GoodVO gv3=new GoodVO();
		gv3.setId("123");
		gv3.setThumbnail("http://pic.58pic.com/58pic/15/84/57/10758PICfED_1024.jpg");
		gv3.setGood_name("82度超广角目镜片 冲淡氮气");
		gv3.setGood_price("8000");
		gv3.setJoin_number("6000");
		datas.add(gv3);
		
		return datas;
	}
	
	/**
	 * The two entries differ only in id ("123" and "1234"), and their text and image fields match.
	 */
	public static List<GoodModleVO> getTestGoodModleVOList(){
		List<GoodModleVO> datas=new ArrayList<GoodModleVO>();
		GoodModleVO g1=new GoodModleVO();
		g1.setId("123");
		g1.setTitle("双筒望远镜");
		g1.setInfo("听说007也在用");
		g1.setBack_img("http://img1.imgtn.bdimg.com/it/u=673862480,2894262557&fm=206&gp=0.jpg");
		g1.setIcon_img("http://ico.ooopic.com/ajax/iconpng/?id=81526.png");
		datas.add(g1);
		
		GoodModleVO g2=new GoodModleVO();
		g2.setId("1234");
		g2.setTitle("双筒望远镜");
		g2.setInfo("听说007也在用");
		g2.setBack_img("http://img1.imgtn.bdimg.com/it/u=673862480,2894262557&fm=206&gp=0.jpg");
		g2.setIcon_img("http://ico.ooopic.com/ajax/iconpng/?id=81526.png");
		datas.add(g2);
		
		return datas;
	}
	
	/**
	 * Four entries share the same good_id, and only the second has a different thumbnail. Prices
	 * here include the currency sign, unlike the bare numbers in getTestGoodVOList.
	 */
	public static List<GoodRecommendVO> getTestNewestGroupVOList(){
		List<GoodRecommendVO> ewestDatas=new ArrayList<GoodRecommendVO>();
		GoodRecommendVO ngv1=new GoodRecommendVO();
		ngv1.setGood_id("0983454");
		ngv1.setGood_name("Denkmeier D21-1.250222");
		ngv1.setThumbnail("http://img1.imgtn.bdimg.com/it/u=673862480,2894262557&fm=206&gp=0.jpg");
		ngv1.setGood_price("￥22");
		ewestDatas.add(ngv1);
		
		GoodRecommendVO ngv2=new GoodRecommendVO();
		ngv2.setGood_id("0983454");
		ngv2.setGood_name("Denkmeier D21-1.250222");
		ngv2.setThumbnail("http://imgsrc.baidu.com/forum/pic/item/94cad1c8a786c917a6fa857ec93d70cf3ac757f8.jpg");
		ngv2.setGood_price("￥22");
		ewestDatas.add(ngv2);
		
		GoodRecommendVO ngv3=new GoodRecommendVO();
		ngv3.setGood_id("0983454");
		ngv3.setGood_name("Denkmeier D21-1.250222");
		ngv3.setThumbnail("http://img1.imgtn.bdimg.com/it/u=673862480,2894262557&fm=206&gp=0.jpg");
		ngv3.setGood_price("￥22");
		ewestDatas.add(ngv3);
		
		GoodRecommendVO ngv4=new GoodRecommendVO();
		ngv4.setGood_id("0983454");
		ngv4.setGood_name("Denkmeier D21-1.250222");
		ngv4.setThumbnail("http://img1.imgtn.bdimg.com/it/u=673862480,2894262557&fm=206&gp=0.jpg");
		ngv4.setGood_price("￥22");
		ewestDatas.add(ngv4);
		return ewestDatas;
	}
	
	
	/**
	 * No fields are set, so callers see only the defaults of GoodDetailVO.
	 */
	public static GoodDetailVO getTestGoodDetailVO(){
		return new GoodDetailVO();
	}
	
	/**
	 * Builds five records numbered "0" to "4" in order, each with the same name and picture.
	 */
	public static List<JoinRecodVO> getJoinRecodVOList(){
		List<JoinRecodVO> datas=new ArrayList<JoinRecodVO>();
		for (int i = 0; i < 5; i++) {
			JoinRecodVO jrv=new JoinRecodVO();
			jrv.setUsername("username");
			jrv.setUser_pic("http://imgsrc.baidu.com/forum/pic/item/94cad1c8a786c917a6fa857ec93d70cf3ac757f8.jpg");
			// One day is 1000*60*60*24 = 86,400,000 ms, which fits in an int before it is
			// subtracted from the long clock value. For example, a clock reading of 90,000,000
			// gives "3600000".
			jrv.setPay_time(System.currentTimeMillis()-(1000*60*60*24)+"");
			jrv.setNumber(i+"");
			datas.add(jrv);
		}
		
		
		return datas;
	}
	
	/**
	 * Returns an empty cart, as a new empty list on each call.
	 */
	public static List<ShopCarGoodVO> getShopCarGoodVOList(){
		return new ArrayList<ShopCarGoodVO>();
	}
}
