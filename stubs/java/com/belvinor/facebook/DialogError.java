package com.belvinor.facebook;


public class DialogError {
}
