package com.xk.span.zutuan.util;

import a.aa;
import a.e;
import a.f;

import java.io.IOException;

public abstract class ApiCallback implements f {
    @Override
    public void onResponse(e call, aa response) throws IOException {

    }

    @Override
    public void onFailure(e call, IOException e) {

    }
}
