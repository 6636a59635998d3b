package com.talnenia.connect.utils.events

/** Asks the filtered lists to clear their filters. */
class ClearFilterEvent
