/*
 * Stores uploaded SSL key, certificate and CA bundle files in a configured directory, finds them
 * again by extension, and saves the Apache secure setting as a property. init creates the
 * directory at startup so later writes and listings have a place to work.
 */
package com.obroro.apphost.hotel.service;

import com.obroro.apphost.commons.entity.JProperty;
import com.obroro.apphost.commons.entity.enums.EPropertyName;
import com.obroro.apphost.database.service.JPropertyService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class JSSLService {

	private Logger log = Logger.getLogger(JSSLService.class);

	@Value("${guestcenter.server.ssl.dir}")
	private Path dir;

	@Autowired
	private JPropertyService propertyService;

	@PostConstruct
	public void init() throws IOException {
		// createDirectory makes one level only; if the parent is missing it throws, which fails
		// bean creation.
		if (!Files.exists(dir)) {
			Files.createDirectory(dir);
		}
	}

	private void saveMultipart(MultipartFile keyFile) throws IOException {
		// An empty upload is ignored; otherwise the file is written under its own name, replacing
		// any file of that name.
		if(!keyFile.isEmpty()) {
			// Only the file name part is kept so the upload stays inside dir
			Path fileName = Paths.get(keyFile.getOriginalFilename()).getFileName();
			Files.write(dir.resolve(fileName), keyFile.getBytes());
		}
	}

	/**
	 * The key, certificate and CA bundle savers all share saveMultipart, so none checks the
	 * extension; the lookups later find files only by their suffix.
	 */
	public void saveKeyFile(MultipartFile keyFile) throws IOException {
		saveMultipart(keyFile);
	}

	public void saveCrtFile(MultipartFile crtFile) throws IOException {
		saveMultipart(crtFile);
	}

	public void saveCaBundleFile(MultipartFile caBundleFile) throws IOException {
		saveMultipart(caBundleFile);
	}

	public void setApacheSecure(String secure){
		propertyService.save(JProperty.of(EPropertyName.APACHE_SECURE, secure));
	}

	public String getKeyFilename() throws IOException {
		return getFilenameByExtension(".key");
	}

	public String getCrtFilename() throws IOException {
		return getFilenameByExtension(".crt");
	}

	public String getCABundleFilename() throws IOException {
		return getFilenameByExtension(".ca-bundle");
	}

	/**
	 * Lists only the direct entries of dir and returns the first full path string ending in the
	 * extension; for example, a dir holding site.crt gives dir/site.crt for ".crt". Returns null
	 * when none matches, and with several matches findAny may return any of them.
	 * try-with-resources closes the directory stream.
	 */
	private String getFilenameByExtension(String extension) throws IOException{
		try (Stream<Path> paths = Files.list(dir)) {
			return paths
					.map(path -> path.toString())
					.filter(path-> path.endsWith(extension))
					.findAny()
					.orElse(null);
		}
	}
}
