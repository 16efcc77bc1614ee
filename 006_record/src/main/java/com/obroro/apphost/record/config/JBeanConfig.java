/*
 * Builds the Spring beans for the auth, license, CDR and disk-info clients and a GridFS bucket,
 * taking the auth and CDR server addresses from properties. Two void bean methods run startup work
 * on the injected components: starting the onceta component and sending its packet, then opening
 * the Asterisk connection.
 */
package com.obroro.apphost.record.config;

import com.obroro.apphost.record.asterisk.IAsteriskService;
import com.obroro.apphost.record.onceta.JOnceta;
import com.obroro.apphostauthclient.JAuthAPI;
import com.obroro.apphostauthclient.JAuthenticationService;
import com.obroro.apphostcdrclient.service.impl.JCdrService;
import com.obroro.apphostredirectclient.service.impl.JDiskInfoService;
import com.obroro.licensesclient.JLicenseAPI;
import com.obroro.licensesclient.JLicenseService;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.MongoDatabaseFactory;

/**
 * All the beans used in the application
 *
 */
@Configuration
public class JBeanConfig {

    @Value("${iphost.auth.server}")
    private String server;

    @Value("${apphost.cdr.server}")
    private String cdrServer;

    @Autowired
    private JOnceta onceta;

    @Autowired
    private IAsteriskService connectAsterisk;

    @Bean
    public JAuthenticationService authenticationService() {
        // The token service comes from an auth API built on the configured auth server, and
        // JWebSecurityConfig injects it to validate request tokens.
        return new JAuthAPI(server).getTokenService();
    }

    @Bean
    public JLicenseService licenseService() {
        // The license service is requested under the application's package name.
        return new JLicenseAPI().getLicenseService("com.obroro.apphost.record");
    }

    @Bean
    public JCdrService cdrService() {
        return new JCdrService(cdrServer);
    }

    @Bean
    public JDiskInfoService diskInfoService() {
        return new JDiskInfoService();
    }

    /**
     * The default bucket (fs) that GridFsTemplate also uses.
     */
    @Bean
    public GridFSBucket gridFSBucket(MongoDatabaseFactory mongoDatabaseFactory) {
        // No bucket name is passed, so the bucket is the database's default one.
        return GridFSBuckets.create(mongoDatabaseFactory.getMongoDatabase());
    }

    @Bean
    public void startOnceta() {
        // start runs before sendOncetaPacket, in that order, within one bean method.
        this.onceta.start();
        this.onceta.sendOncetaPacket();
    }

    @Bean
    public void startAsterisk(){
        this.connectAsterisk.startConnectionAstersik();
    }


}
