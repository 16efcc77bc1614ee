/*
 * Wraps each rendered page in one shared layout after its controller has run. postHandle puts a
 * combined version string into every model that has a view. Redirects, forwards and login-related
 * pages keep their own view name. Any other page has its view replaced by the layout template, and
 * the original view name is handed to the layout in a model attribute.
 */
package com.obroro.apphost.interceptor;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

@Configuration
public class JThymeleafLayoutInterceptor extends HandlerInterceptorAdapter {

    private static final String DEFAULT_LAYOUT = "partials/parent";
    
    private static final String DEFAULT_VIEW_ATTRIBUTE_NAME = "view";
    
    private static final String PROJECT_VERSION = "appVersion";
    
    private static final String BUILD_NUMBER = "buildNumber";
    
    @Value("${project.version}")
    private String projectVersion;
    
    @Value("${build.number}")
    private String buildNumber;
    
    @Override
    public void postHandle(final HttpServletRequest request, final HttpServletResponse response, final Object handler, final ModelAndView modelAndView) throws Exception {
        // A missing model or a model without a view means nothing will be rendered, so nothing is
        // added.
        if (modelAndView == null || !modelAndView.hasView()) {
            return;
        }

        final String originalViewName = modelAndView.getViewName();
        modelAndView.addObject(PROJECT_VERSION, projectVersion + "." + buildNumber);
        
        // The substring tests in isPage are loose, so a view such as "admin/login_history" also
        // skips the layout.
        if (originalViewName == null || isRedirectOrForward(originalViewName) || isPage(originalViewName)) {
            return;
        }

        // The flag comes from whether a marker path exists on the local filesystem. It is checked
        // again on every wrapped request.
        boolean isIphost = Files.exists(Paths.get("/opt/obroro/iphost"));
        
        // The layout receives the real page's name under the "view" attribute, so the layout must
        // read that attribute to include the page.
        modelAndView.setViewName(DEFAULT_LAYOUT);
        modelAndView.addObject(DEFAULT_VIEW_ATTRIBUTE_NAME, originalViewName);
        modelAndView.addObject("isIphost", isIphost);
    }

    private boolean isRedirectOrForward(String viewName) {
        return viewName.startsWith("redirect:") || viewName.startsWith("forward:");
    }
    
    private boolean isPage(String viewName) {
    	return viewName.contains("login") || viewName.contains("forgot_password");
    }

}
