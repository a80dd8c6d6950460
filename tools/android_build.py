#!/usr/bin/env python3
"""Android steps of the Maven build (generate-sources): Maven puts no AAR's classes on the
classpath and has no resource compiler, so this
- unpacks each AAR that copy-dependencies put in <build>/aar/{main,test} and copies its
  classes.jar (and libs/*.jar) into <build>/classes or <build>/test-classes;
- rewrites three AAPT2-era forms in the libraries' resources that Debian's aapt (v1) rejects;
- links src/main/res, the libraries' res and src/main/assets with aapt into <build>/funcam.ap_,
  generating and compiling R for the app and for the libraries whose classes read their own R;
- writes com/android/tools/test_config.properties so that Robolectric finds the resources.

usage: android_build.py <project dir> <build dir>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.ster.face.funcam'


def unpack(aar, dest):
    if not os.path.isdir(dest):
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
    return dest


def copy_classes(unpacked, classes_dir):
    jars = [os.path.join(unpacked, 'classes.jar')]
    libs = os.path.join(unpacked, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes_dir, [n for n in z.namelist() if not n.startswith('META-INF/MANIFEST')])


def package_of(unpacked):
    with open(os.path.join(unpacked, 'AndroidManifest.xml'), encoding='utf-8') as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def reads_own_r(unpacked, package):
    jar = os.path.join(unpacked, 'classes.jar')
    if not os.path.isfile(jar):
        return False
    needle = (package.replace('.', '/') + '/R$').encode()
    with zipfile.ZipFile(jar) as z:
        return any(needle in z.read(n) for n in z.namelist() if n.endswith('.class'))


def fix_resources(res):
    """aapt v1 forms of what AAPT2 accepts; run once on the unpacked copy."""
    stamp = res + '.fixed'
    if os.path.exists(stamp):
        return
    for folder, _, files in os.walk(res):
        for name in files:
            if not name.endswith('.xml'):
                continue
            path = os.path.join(folder, name)
            with open(path, encoding='utf-8') as f:
                text = f.read()
            fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            fixed = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', fixed)
            if os.path.basename(folder).startswith('layout'):
                fixed = re.sub(r'"@id/', '"@+id/', fixed)
            if fixed != text:
                with open(path, 'w', encoding='utf-8') as f:
                    f.write(fixed)
    open(stamp, 'w').close()


def main(project, build):
    classes = os.path.join(build, 'classes')
    test_classes = os.path.join(build, 'test-classes')
    res_dirs, r_packages, seen = [], [], set()
    for kind, dest in (('main', classes), ('test', test_classes)):
        folder = os.path.join(build, 'aar', kind)
        os.makedirs(dest, exist_ok=True)
        for aar in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
            if aar in seen:
                continue
            seen.add(aar)
            unpacked = unpack(os.path.join(folder, aar), os.path.join(build, 'aar-unpacked', aar[:-4]))
            copy_classes(unpacked, dest)
            res = os.path.join(unpacked, 'res')
            if kind == 'main' and os.path.isdir(res):
                fix_resources(res)
                res_dirs.append(res)
                package = package_of(unpacked)
                if reads_own_r(unpacked, package):
                    r_packages.append(package)

    gen = os.path.join(build, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(build, 'funcam.ap_')
    manifest = os.path.join(project, 'src', 'main', 'AndroidManifest.xml')
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
               '-S', os.path.join(project, 'src', 'main', 'res')]
    for res in res_dirs:
        command += ['-S', res]
    command += ['-A', os.path.join(project, 'src', 'main', 'assets'), '-I', FRAMEWORK, '-J', gen,
                '--extra-packages', ':'.join(r_packages), '-F', apk]
    subprocess.run(command, check=True)
    # R is compiled here, so that Kotlin reads it as classes rather than as megabytes of source
    r_files = [os.path.join(d, f) for d, _, fs in os.walk(gen) for f in fs if f.endswith('.java')]
    subprocess.run(['javac', '-nowarn', '--release', '17', '-d', classes] + r_files, check=True)

    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n'
                % (apk, manifest, APP_PACKAGE))


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
