package com.talnenia.crossselling;

/**
 * use in databinding to bind xml
 */

public class DataBindingTriggerClass {

}
