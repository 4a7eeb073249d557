package com.example.wk.logic;

import com.example.wk.bean.Contract;

import java.util.ArrayList;
import java.util.List;

/**
 * 各界面共用的数据
 */
public class MainLogic {

	private static MainLogic ins;

	/**
	 * 集团各学校联系方式
	 */
	private List<Contract> contract = new ArrayList<Contract>();

	public static MainLogic getIns() {
		if (ins == null) {
			ins = new MainLogic();
		}
		return ins;
	}

	public List<Contract> getContract() {
		return contract;
	}
}
