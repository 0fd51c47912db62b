package api.response;

import qg.f_2;

import ze.d_2;

public interface CountApi {
    @f_2("api")
    Object fetchCount(d_2<? super GetApiResponse> continuation);
}
