/*
 * Defines the three-method callback used to report request results, plus a no-op base
 * implementation of it.
 */
package com.norbelia.mall.api;

import com.norbelia.mall.model.dto.BaseDTO;

public class ApiBase  {
    /**
     * Empty bodies let subclasses override only the events they need.
     */
    public static class BaseCallBack implements Callback {

        @Override
        public void onSuccess(BaseDTO data) {

        }

        @Override
        public void onFailure(BaseDTO data) {

        }

        @Override
        public void onFinish() {

        }
    }
    public interface Callback {
         void onSuccess(BaseDTO dto);

         void onFailure(BaseDTO dto);

         void onFinish();
    }

}
