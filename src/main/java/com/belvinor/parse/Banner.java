package com.belvinor.parse;


public class Banner {
}
