package com.fentezo.uniapp;

public class test {
    public static void main(String[] args) {

        // Integer division and remainder split 12021 into 12 and 021 (three digits kept), printed as "12.021k".
        final long size = 12021;
        String showSize = (size / 1000) + "." + String.format("%03d", size % 1000) + "k";
        System.out.println(showSize);
    }
}
