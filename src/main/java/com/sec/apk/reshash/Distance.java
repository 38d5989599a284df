/*
 * Compares fingerprints: Hamming distance for BitSet or hex-string hashes, and cosine or Pearson
 * similarity for the int counter vectors, with negative similarities clamped to 0. The vector
 * methods reject arrays of unequal length with an IOException.
 */
package com.sec.apk.reshash;

import java.io.IOException;
import java.math.BigInteger;
import java.util.BitSet;

public class Distance {
	
	public static int hamming(BitSet hash1,BitSet hash2){
		int distance = 0;
		// Bounded by hash1.size(), so bits of hash2 beyond that are never compared.
		for(int i = 0; i < hash1.size(); i++){
			if(hash1.get(i) != hash2.get(i)){
				distance++;
			}
		}
		return distance;
	}
	
	/**
	 * Both strings are parsed as hex, and the set bits of their XOR are counted; e.g. "F" and "A"
	 * give 1111 xor 1010 = 0101, distance 2.
	 */
	public static int hamming(String s1,String s2){
		int distance = 0;
		BigInteger bi1 = new BigInteger(s1,16);
		BigInteger bi2 = new BigInteger(s2,16);
		
		BigInteger resultBi = bi1.xor(bi2);
		//每次清除最低位的1，统计不同的位数
		while(!resultBi.equals(BigInteger.ZERO)){
			distance++;
			resultBi = resultBi.and(resultBi.add(new BigInteger("-1")));
		}
		
		return distance;
	}
	
	/**
	 * Dot product divided by the product of the norms; e.g. [2,1] and [1,0] give 2/(sqrt5*1) ≈
	 * 0.894. An all-zero vector gives 0.
	 */
	public static float cosine(int[] hash1,int[] hash2) throws IOException{
		if(hash1.length != hash2.length){
			throw new IOException("hash1 and hash2 don't have same length.");
		}else{
			float sum2hash1 = 0;
			float sum2hash2 = 0;
			float product = 0;
			for(int i = 0; i < hash1.length; i++)
			{
				sum2hash1 += hash1[i] * hash1[i];
				sum2hash2 += hash2[i] * hash2[i];
				product += hash1[i] * hash2[i];
			}
			float similarity;
			if(sum2hash1 == 0 || sum2hash2 == 0){
				similarity = 0;
			}else{
				similarity = (float)(product / (Math.sqrt(sum2hash1) * Math.sqrt(sum2hash2)));
				if(similarity < 0){
					similarity = 0;
				}
			}
			return similarity;
		}
	}
	
	/**
	 * Pearson correlation with negatives clamped to 0, so anti-correlated vectors score the same
	 * as unrelated ones. A constant vector (zero variance) gives 0 instead of a division by zero.
	 */
	public static float pearson(int[] hash1,int[] hash2) throws IOException{
		if(hash1.length != hash2.length){
			throw new IOException("hash1 and hash2 don't have same length.");
		}else{
			int sum1 = 0;
			int sum2 = 0;
			for(int i = 0; i < hash1.length; i++){
				sum1 += hash1[i];
				sum2 += hash2[i];
			}
			float avg1 = sum1 * 1.0f / hash1.length;
			float avg2 = sum2 * 1.0f / hash2.length;
			
			float variance1 = 0;
			float variance2 = 0;
			float cov = 0;
			for(int i = 0; i < hash1.length; i++){
				variance1 += (hash1[i] - avg1) * (hash1[i] - avg1);
				variance2 += (hash2[i] - avg2) * (hash2[i] - avg2);
				cov += (hash1[i] - avg1) * (hash2[i] - avg2);
			}
			variance1 = variance1 / hash1.length;
			variance2 = variance2 / hash2.length;
			
			// The covariance and both variances are all divided by the length, so these factors
			// cancel to the usual correlation.
			float similarity = (float)(cov / hash1.length / Math.sqrt(variance1 * variance2));
			
			if(similarity < 0 || Float.isNaN(similarity)){
				similarity = 0;
			}
			return similarity;
		}
	}
}
