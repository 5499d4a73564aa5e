/*
 * Keeps Address records in a local FinalDb database named by DB_ADDRESS. Every method opens the
 * database by calling FinalDb.create with the given context and that name. It then performs one
 * save, delete, update or query on it. No connection is held between calls.
 */
package com.dorvonia.suishenshang.dao;

import android.content.Context;

import com.dorvonia.suishenshang.pojo.Address;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 收货人信息数据库工具类
 */
public class AddressDao {
	private static final String DB_ADDRESS="address_d";
	
	/**
	 * 添加多个地址到本地数据库，
	 * @param context 上下文参数
	 * @param addrs 要存储的地址集合
	 * @param needClearOldData 是否清楚原来数据库中的数据
	 */
	public static void addAddresses(Context context,List<Address> addrs,boolean needClearOldData){
		// Returns without touching the database when the context or list is null or the list is
		// empty. An empty batch therefore never drops existing data, even with needClearOldData
		// set.
		if(context == null || addrs == null || addrs.isEmpty()){
			return;
		}
		FinalDb db=FinalDb.create(context, DB_ADDRESS);
		if(needClearOldData){
			// Drops the database before saving, so afterwards it holds only the given addresses.
			db.dropDb();
		}
		for (Address address : addrs) {
			db.save(address);
		}
	}
	
	/**
	 * 添加某个地址到本地数据库
	 * @param context 上下文参数
	 * @param addr 要添加的地址
	 */
	public static void addAddress(Context context,Address addr){
		FinalDb db=FinalDb.create(context, DB_ADDRESS);
		db.save(addr);
	}
	
	/**
	 * 根据id删除某个地址
	 * @param context 上下文参数
	 * @param addrId 要删除的地址id
	 */
	public static void deleteAddressById(Context context,int addrId){
		FinalDb db=FinalDb.create(context, DB_ADDRESS);
		db.deleteById(Address.class, addrId);
	}
	
	/**
	 * 根据id更改某个地址
	 * @param context 上下文参数
	 * @param addr 要更改的地址
	 */
	public static void updateAddressById(Context context,Address addr){
		FinalDb db=FinalDb.create(context, DB_ADDRESS);
		db.update(addr);
	}
	
	
	/**
	 * 获取某个用户的所有地址集合
	 * @param context 上下文参数
	 * @param userId 用户id
	 * @return 集合
	 */
	public static List<Address> getAddresses(Context context,String userId){
		FinalDb db=FinalDb.create(context, DB_ADDRESS);
		// The userId text is appended to the where clause as is, so userId "12" yields the
		// condition userId = 12.
		return db.findAllByWhere(Address.class, "userId = "+userId);
	}

}
