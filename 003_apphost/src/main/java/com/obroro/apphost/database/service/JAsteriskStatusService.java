/*
 * Keeps status rows in the database paired with audio files on disk, so creating a status also
 * writes its file and deleting one also removes it. The plain create is blocked so that callers
 * must supply the file bytes and name. Default statuses and the status menu file are loaded from
 * the default URA directory that the property service returns for a language and PMS. The
 * existence check looks in the per-language URA directory instead.
 */
package com.obroro.apphost.database.service;

import com.obroro.apphost.commons.entity.JAsteriskStatus;
import com.obroro.apphost.commons.entity.enums.ELanguage;
import com.obroro.apphost.commons.entity.enums.EPMS;
import com.obroro.apphost.commons.util.JCriteria;
import com.obroro.apphost.commons.util.JFileUtils;
import com.obroro.apphost.commons.util.JStringUtils;
import com.obroro.apphost.database.JConnectionManager;
import com.obroro.apphost.database.JServiceLocator;
import com.obroro.apphost.database.criteria.AAsteriskStatusCriteria;
import com.obroro.apphost.database.dao.JAsteriskStatusDAO;
import com.obroro.apphost.database.utils.JAsteriskStatusFileUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.stream.Stream;

public class JAsteriskStatusService extends ABaseService<JAsteriskStatus> {

  public JAsteriskStatusService() {
    super(new JAsteriskStatusDAO());
  }

  /**
   * Always throws, so no status row can be inserted without its file. loadDefaultStatusFiles uses
   * the three-argument overload instead.
   */
  @Override
  public void create(JAsteriskStatus entity) {
    throw new UnsupportedOperationException(
        "Usar create(JAsteriskStatus status, byte[] bytes, String fileName)");
  }

  public void create(final JAsteriskStatus status, final byte[] bytes, final String fileName) {
    try (Connection conn = JConnectionManager.getInstance().getConnection()) {
      // The file name is set before the insert so the stored row names the file saved next. The
      // insert runs before the file write.
      status.setFileName(fileName);
      dao.create(conn, status);
      JAsteriskStatusFileUtil.saveSingleStatusFile(bytes, fileName, status.getLanguage());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void delete(final Long id) {
    try (Connection conn = JConnectionManager.getInstance().getConnection()) {
      // The row is read before it is deleted because its file name and language are needed
      // afterwards to locate the file.
      final JAsteriskStatus status = dao.readById(conn, id);
      dao.delete(conn, id);
      JAsteriskStatusFileUtil.deleteFile(status.getFileName(), status.getLanguage());
    } catch (final SQLException e) {
      throw new RuntimeException(e);
    } catch (final IOException e) {
      // Não deu pra excluir o arquivo fisicamente... Deixa pra lá
    }
  }

  public JAsteriskStatus readByStatusCodeAndLanguage(final Integer code,
                                                              final ELanguage language) {
    // Filters on both language and status code, and returns the first matching row or null.
    final JCriteria criteria = JCriteria.of(AAsteriskStatusCriteria.LANGUAGE_EQ, language)
        .put(AAsteriskStatusCriteria.STATUS_CODE_EQ, code);
    final List<JAsteriskStatus> list = readByCriteria(criteria);
    return list.isEmpty() ? null : list.get(0);
  }

  public void loadDefaultStatusFiles(final ELanguage language, final EPMS pms) throws IOException {
    final Path path = JServiceLocator.getPropertyService().getDefaultHotelUraDir(language, pms);
    try (Stream<Path> files = Files.list(path)) {
      // Only files whose names start with a number count as statuses. For example, "101_clean.sln"
      // is split at its first underscore into code 101 and description "clean.sln".
      files.filter(p -> JStringUtils.startsWithNumber(p.getFileName().toString()))
          .forEach(p -> {
            final String fileName = p.getFileName().toString();
            final String code = fileName.split("_", 2)[0];
            final String desc = fileName.split("_", 2)[1];
            final JAsteriskStatus status = new JAsteriskStatus(fileName, Integer.parseInt(code),
                desc, language);
            // Each file goes through the three-argument create, so it is both inserted as a row
            // and saved through JAsteriskStatusFileUtil under its full file name.
            create(status, JFileUtils.readAllBytesUnchecked(p), fileName);
          });
    }
  }

  public void loadDefaultStatusMenuFile(final ELanguage language, final EPMS pms)
      throws IOException {
    final Path path = JServiceLocator.getPropertyService().getDefaultHotelUraDir(language, pms);
    final Path menuPath;
    try (Stream<Path> files = Files.list(path)) {
      // Accepts any listed path containing "status_menu.sln" and takes whichever is found first.
      // If there is none, a FileNotFoundException is thrown. The path is captured inside the
      // block, so the directory listing is closed before the file is read.
      menuPath = files.filter(p -> p.toString().contains("status_menu.sln")).findAny()
          .orElseThrow(() -> new FileNotFoundException("Não encontrou arquivo menu_status.sln"));
    }
    JAsteriskStatusFileUtil.saveMenuStatusFile(JFileUtils.readAllBytesUnchecked(menuPath),
        language);
  }

  /**
   * Uses getHotelUraDir with only the language, not the default directory that the two loaders
   * read from.
   */
  public boolean existsStatusMenuFile(final ELanguage language) throws IOException {
    final Path hotelUraDir = JServiceLocator.getPropertyService().getHotelUraDir(language);
    final Path uraMenuStatus = hotelUraDir.resolve("status_menu.sln");
    return Files.exists(uraMenuStatus);
  }

}
