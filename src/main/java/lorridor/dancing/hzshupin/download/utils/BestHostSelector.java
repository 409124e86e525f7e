/*
 * Reorders a list of download URLs so that the URL whose host matches a remembered "recommended"
 * host comes first, and records the host of a URL that worked. The remembered host is read from
 * and written to the shared UserBaseUtils.
 */
package lorridor.dancing.hzshupin.download.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class BestHostSelector {
    
    UserBaseUtils userBaseUtils;

    public BestHostSelector(UserBaseUtils userBaseUtils){
        this.userBaseUtils = userBaseUtils;
    }

    /**
     * Mutates and returns the same list, so it must be modifiable. Moving entry i to the front
     * shifts entries 0..i-1 up by one, so no unchecked entry is skipped. If several hosts match,
     * the last one found ends up first. Malformed URLs are left in place.
     */
    public List<String> reOrderHost(List<String> urls){
        if(urls == null || urls.size() == 1){
            return urls;
        }
        String recommendHost = userBaseUtils.getRecommendDatasource();
        if(recommendHost == null){
            return urls;
        }

        for(int i = 0;i < urls.size();++i){
            try {
                URL url = new URL(urls.get(i));
                if(url.getHost().equals(recommendHost) && i != 0){
                    String newFirst = urls.remove(i);
                    urls.add(0, newFirst);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return urls;
    }

    public void saveBestHost(String urlString){
        String domain;
        if(urlString == null){
            return ;
        }
        try {
            URL url = new URL(urlString);
            domain = url.getHost();
            userBaseUtils.setRecommendDatasource(domain);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

}
