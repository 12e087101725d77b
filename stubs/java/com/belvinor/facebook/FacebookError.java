package com.belvinor.facebook;


public class FacebookError {
}
