package com.dradalio.xiaoxin.fragment;
