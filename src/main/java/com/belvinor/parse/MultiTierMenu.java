package com.belvinor.parse;


public class MultiTierMenu {
}
